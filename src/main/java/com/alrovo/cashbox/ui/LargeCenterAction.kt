/*
 * Draws a 76 dp circular action button filled with the theme's primary container color, with an
 * icon and an optional one-line label centered inside it. A tap and a long press go to separate
 * callbacks through combinedClickable, and the long press does nothing unless a handler is passed.
 * Whether a label is present decides both the icon size and whether any text is drawn.
 */
package com.alrovo.cashbox.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.tooling.preview.PreviewLightDark
import androidx.compose.ui.unit.dp

import com.alrovo.cashbox.ui.theme.CashboxTheme

/**
 * An empty label, the default, gives an icon-only button. The caller's modifier is chained before
 * the fixed size, background, clip and click handling.
 */
@Composable
fun LargeCenterAction(
    label: String = "",
    icon: ImageVector,
    onClick: () -> Unit,
    onLongPress: () -> Unit = {},
    modifier: Modifier = Modifier
) {
    // The clip comes before combinedClickable so the press ripple stays inside the circle. The
    // Column below overrides the TopStart alignment with its own align(Center).
    Box(
        modifier = modifier
            .size(76.dp)
            .background(MaterialTheme.colorScheme.primaryContainer, CircleShape)
            .clip(CircleShape)
            .combinedClickable(
                onClick = onClick,
                onLongClick = onLongPress,
            ),
        contentAlignment = Alignment.TopStart
    ) {
        // Padding del contenido (espacio interior entre ícono/texto y el borde visual del círculo)
        Column(
            modifier = Modifier
                .padding(8.dp)  // Cambia este valor: más alto = más espacio alrededor
                .align(Alignment.Center),
            verticalArrangement = Arrangement.spacedBy(2.dp),  // Espacio entre ícono y texto
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The icon shrinks to 28 dp when a label is shown, to leave room for the text. Worked
            // through: 28 dp of icon plus the 2 dp gap plus the label line must fit inside 76 −
            // 2×8 = 60 dp. The label also serves as the icon's content description.
            Icon(
                imageVector = icon,
                contentDescription = label,
                modifier = Modifier.size(if (label.isNotEmpty()) 28.dp else 32.dp),
                tint = MaterialTheme.colorScheme.onPrimaryContainer
            )
            // The Text is left out entirely for an icon-only button, so spacedBy adds no gap below
            // the icon.
            if (label.isNotEmpty()) {
                Text(
                    text = label,
                    color = MaterialTheme.colorScheme.onPrimaryContainer,
                    maxLines = 1,
                    style = MaterialTheme.typography.labelSmall  // Pequeño
                )
            }
        }
    }
}

@PreviewLightDark
@Composable
fun LargeCenterActionPreview() {
    CashboxTheme {
    }
}
