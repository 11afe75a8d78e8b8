/*
 * Draws a single-choice row of segmented buttons, one for each Language in items, each showing
 * that language's icon and code. The caller owns the selection: a button is highlighted only when
 * its option equals selected, and a click only reports the option through onSelect, so the
 * highlight moves once the caller passes the new value back in.
 */
package com.alrovo.cashbox.feature.auth.ui.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SegmentedButton
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.material3.SingleChoiceSegmentedButtonRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

import com.alrovo.cashbox.models.Language

/**
 * items sets the button order from left to right. An empty list draws an empty row, and a selected
 * value missing from items leaves every button inactive.
 */
@Composable
fun LanguageToggleGroup(
    selected: Language,
    onSelect: (Language) -> Unit,
    modifier: Modifier = Modifier,
    items: List<Language> = listOf(Language.EN, Language.ES, Language.FR, Language.PT, Language.RU)
) {
    SingleChoiceSegmentedButtonRow(modifier = modifier) {
        // Each option's code serves as both the icon's content description and the visible label,
        // so screen readers and sighted users get the same text.
        items.forEach { option ->
            SegmentedButton(
                selected = selected == option,
                onClick = { onSelect(option) },
                shape = RoundedCornerShape(4.dp),
                modifier = Modifier.padding(horizontal = 4.dp),
                colors = SegmentedButtonDefaults.colors(
                    activeContainerColor = MaterialTheme.colorScheme.primary,
                    activeContentColor = MaterialTheme.colorScheme.onPrimary,
                    inactiveBorderColor = Color.Transparent,
                    activeBorderColor = Color.Transparent
                ),
                icon = {
                    Image(
                        painter = painterResource(option.icon),
                        contentDescription = option.code,
                        modifier = Modifier.size(20.dp)
                    )
                },
                label = { Text(option.code) }
            )
        }
    }
}
