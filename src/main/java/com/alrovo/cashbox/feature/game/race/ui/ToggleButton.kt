/*
 * Shows a tappable picture of one of eight dogs, picked by number, and fades and enlarges it when
 * it is selected. ToggleButton maps its value through getDogImage to a drawable, animates opacity
 * and scale from the selected flag, and passes its value back through onSelect when tapped. The
 * caller owns the selection state and must pass selected back in for the look to change.
 */
package com.alrovo.cashbox.feature.game.race.ui

import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.scale
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.tooling.preview.Preview
import com.alrovo.cashbox.R

@Preview
@Composable
fun ToggleButtonPreview() {
    ToggleButton(value = 1)
}

@Composable
fun ToggleButton(
    modifier: Modifier = Modifier,
    value: Int,
    enabled: Boolean = true,
    selected: Boolean = false,
    onSelect: (Int) -> Unit = {}
) {
    // An unselected button fades to 35% opacity over 140 ms, and selecting it eases back to full
    // opacity.
    val alpha by animateFloatAsState(
        targetValue = if (selected) 1f else 0.35f,
        animationSpec = tween(140),
        label = "alpha"
    )

    // The medium-bouncy spring overshoots slightly past 1.06 on selection before settling, and
    // scale is applied to the Box so the clickable area grows too.
    val scale by animateFloatAsState(
        targetValue = if (selected) 1.06f else 1f,
        animationSpec = spring(
            dampingRatio = Spring.DampingRatioMediumBouncy,
            stiffness = 1500f
        ),
        label = "scale"
    )

    val interaction = remember { MutableInteractionSource() }
    // Keying on value and onSelect keeps the same click lambda across recompositions until either
    // changes.
    val onClick = remember(value, onSelect) { { onSelect(value) } }
    Box(
        modifier = modifier
            .scale(scale)
            .clickable(
                interactionSource = interaction,
                indication = null,
                enabled = enabled,
                onClick = onClick
            )
    ) {
        Image(
            painter = painterResource(id = getDogImage(value)),
            contentDescription = null,
            modifier = Modifier
                .alpha(alpha)
                .fillMaxSize(),
            contentScale = ContentScale.Fit
        )
    }
}

/**
 * Any value outside 1..8, such as 0 or 9, falls back to the first dog image instead of failing.
 */
private fun getDogImage(value: Int): Int {
    return when (value) {
        1 -> R.drawable.dog1
        2 -> R.drawable.dog2
        3 -> R.drawable.dog3
        4 -> R.drawable.dog4
        5 -> R.drawable.dog5
        6 -> R.drawable.dog6
        7 -> R.drawable.dog7
        8 -> R.drawable.dog8
        else -> R.drawable.dog1 // Fallback to dog1
    }
}
