/*
 * Draws one tappable roulette bet cell whose look depends on the Skin. DEFAULT shows the id as
 * text on a rounded tile, coloured by getRouletteNumColor. Other skins show the drawable in a
 * circle. A tap reports the id through onSelect, and the caller owns the selected flag and passes
 * it back in. ANIMALITOS also puts a small coloured number badge over the top edge.
 */
package com.alrovo.cashbox.feature.game.roulette13.ui

import androidx.annotation.DrawableRes
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.alrovo.cashbox.R
import com.alrovo.cashbox.utils.getRouletteNumColor

/**
 * The cell never changes selected itself, so the highlight only appears once the caller updates
 * selected after onSelect. A null skin matches none of the named checks, so it gets a black
 * border, a circle shape and a 4dp-padded image.
 */
@Composable
fun BetItem(
    modifier: Modifier = Modifier,
    @DrawableRes imageId: Int,
    id: String,
    skin: Skin? = Skin.MINIMALITOS,
    selected: Boolean,
    onSelect: (String) -> Unit
) {
    // Only skins other than MINIMALITOS and DEFAULT get a visible 1dp black outline.
    val borderColor = if (skin == Skin.MINIMALITOS || skin == Skin.DEFAULT) Color.Transparent else Color.Black
    val numberColor = if (skin == Skin.DEFAULT) getRouletteNumColor(id) else Color.Transparent
    // Only the DEFAULT text uses this; black stands out against the orange fill that DEFAULT gets
    // when selected.
    val textColor = if (selected) Color.Black else Color.White
    // Image skins keep a transparent Surface, so their selection is shown by this translucent
    // orange layer drawn over the image.
    val selectionOverlay = Color(0xFFFFA500).copy(alpha = 0.6f)
    val shape = if (skin == Skin.DEFAULT) MaterialTheme.shapes.medium else CircleShape

    Box(
        modifier = modifier,
        contentAlignment = Alignment.TopStart,
    ) {
        // The square aspect ratio keeps the circle shape round. The fill is solid orange for a
        // selected DEFAULT cell, the number colour for an unselected one, and transparent for
        // image skins.
        Surface(
            modifier = Modifier
                .fillMaxSize()
                .aspectRatio(1f)
                .border(width = 1.dp, color = borderColor, shape = shape),
            onClick = { onSelect(id) },
            shape = shape,
            color = if (skin == Skin.DEFAULT) { if (selected) Color(0xFFFFA500) else numberColor } else Color.Transparent,
            tonalElevation = 0.dp
        ) {
            if (skin != Skin.DEFAULT) {
                // MINIMALITOS images fill the cell edge to edge, while other skins are inset 4dp
                // inside their border.
                Image(
                    painter = painterResource(imageId),
                    contentDescription = null,
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(if (skin == Skin.MINIMALITOS) 0.dp else 4.dp)
                )
            } else {
                Box(
                    contentAlignment = Alignment.TopStart,
                ) {
                    Text(
                        text = id,
                        modifier = Modifier.align(Alignment.Center),
                        style = MaterialTheme.typography.titleMedium,
                        textAlign = TextAlign.Center,
                        color = textColor
                    )
                }
            }
            // The overlay is declared after the image, so it is drawn on top of it.
            if (selected && skin != Skin.DEFAULT) {
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(selectionOverlay)
                )
            }
        }
        // The badge belongs to the outer Box, not the Surface, so the Surface's clip shape doesn't
        // cut it. It is raised 5dp so it overhangs the top edge.
        if (skin == Skin.ANIMALITOS) {
            Row(
                modifier = Modifier
                    .align(Alignment.TopCenter)
                    .offset(y = (-5).dp),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The badge has a fixed 24x16dp size and its background comes from
                // getRouletteNumColor(id).
                Text(
                    text = id,
                    modifier = Modifier
                        .width(24.dp)
                        .height(16.dp)
                        .background(
                            color = getRouletteNumColor(id),
                            shape = MaterialTheme.shapes.medium
                        ),
                    style = MaterialTheme.typography.labelSmall,
                    color = Color.White,
                    textAlign = TextAlign.Center,
                )
            }
        }
    }
}

/**
 * The DEFAULT skin ignores imageId, so this preview only shows the selected text tile.
 */
@Preview
@Composable
private fun BetItemPreview() {
    BetItem(
        imageId = R.drawable.animalitos_0,
        id = "00",
        skin = Skin.DEFAULT,
        selected = true,
        onSelect = {}
    )
}
