package com.alrovo.cashbox.feature.events.screens

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.alrovo.cashbox.R

/**
 * One drawn result: draw number and date on the left, the result on the right. The animal and
 * minimal skins also show the picture of the drawn number when one exists.
 */
@Composable
fun EventCard(tir: String, skin: EventSkin, result: String, eventDate: String) {
    Card(modifier = Modifier.fillMaxWidth()) {
        Row(
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            Column(modifier = Modifier.weight(1f)) {
                Text("#$tir", fontWeight = FontWeight.Bold)
                Text(eventDate, style = MaterialTheme.typography.bodySmall)
            }
            resultImageId(skin, result)?.let { id ->
                Image(painter = painterResource(id), contentDescription = null, modifier = Modifier.size(48.dp))
            }
            Text(result, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
        }
    }
}

/**
 * Looks up animalitos_<result> or minimalitos_<result> among the drawables; other skins, and
 * results without a picture, give null.
 */
private fun resultImageId(skin: EventSkin, result: String): Int? {
    val name = when (skin) {
        EventSkin.ANIMALITOS -> "animalitos_$result"
        EventSkin.MINIMALITOS -> "minimalitos_$result"
        else -> return null
    }
    return runCatching { R.drawable::class.java.getField(name).getInt(null) }.getOrNull()
}
