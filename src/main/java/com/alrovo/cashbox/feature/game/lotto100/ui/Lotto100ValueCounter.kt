/*
 * A number picker for values in a min..max range: a tappable square shows the current value padded
 * to two digits, and +1 and -1 buttons below it work out the next value and pass it to
 * onValueChange instead of storing it. The caller owns both the value and the selection flag, so
 * the display changes only when the caller recomposes with a new value. Each new value restarts a
 * short scale pulse on the display, keyed on the formatted string. A preview renders the counter
 * in light and dark mode.
 */
package com.alrovo.cashbox.feature.game.lotto100.ui

import android.content.res.Configuration
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.FastOutLinearInEasing
import androidx.compose.animation.core.LinearOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.alrovo.cashbox.ui.theme.CashboxTheme

@Composable
fun Lotto100ValueCounter(
    modifier: Modifier = Modifier,
    value: Int,
    max: Int = 99,
    isCompact: Boolean = false,
    min: Int = 0,
    isSelected: Boolean,
    wrapAround: Boolean = true,
    onDisplayClick: () -> Unit,
    onValueChange: (Int) -> Unit,
) {
    // Wraps around to min after max, or stops at max with wrapAround off
    fun increase() {
        // With the defaults min 0 and max 99, value 42 gives 43, and value 99 gives 0 with
        // wrapAround or 99 without it. Only equality with max is checked.
        val next = if (value == max) (if (wrapAround) min else max) else value + 1
        onValueChange(next)
    }

    // Wraps around to max before min, or stops at min with wrapAround off
    fun decrease() {
        // At min with wrapAround off, onValueChange still fires, but with the unchanged value, so
        // the caller sees a call that changes nothing.
        val prior = if (value == min) (if (wrapAround) max else min) else value - 1
        onValueChange(prior)
    }

    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // padStart turns 7 into "07", while values of three or more digits pass through unchanged.
        Lotto100SelectedDisplay(
            value = value.toString().padStart(2, '0'),
            isSelected = isSelected,
            modifier = Modifier.size(96.dp),
            onClick = onDisplayClick
        )
        Spacer(Modifier.height(16.dp))

        // In compact mode the button column matches the 96dp display width; otherwise it is wider
        // than the display.
        Column(
            modifier = Modifier.width(if (isCompact) 96.dp else 160.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start

        ) {
            Button(
                onClick = { increase() },
                modifier = Modifier.fillMaxWidth(),
                shape = MaterialTheme.shapes.medium,
            ) { Text(text = "+ 1", fontSize = 24.sp, textAlign = TextAlign.Center) }

            Button(
                onClick = { decrease() },
                modifier = Modifier.fillMaxWidth(),
                shape = MaterialTheme.shapes.medium,
            ) { Text(text = "- 1", fontSize = 24.sp, textAlign = TextAlign.Center) }
        }
    }
}

@Preview(name = "Light • Interactive", widthDp = 360, heightDp = 600)
@Preview(
    name = "Dark • Interactive",
    widthDp = 360,
    heightDp = 600,
    uiMode = Configuration.UI_MODE_NIGHT_YES
)
@Composable
fun CounterPreview() {
    CashboxTheme {
        Surface(
            color = MaterialTheme.colorScheme.background,
            modifier = Modifier
                .fillMaxSize()
                .padding(24.dp)
        ) {
            // The callbacks do nothing, so pressing the buttons in the preview never changes the
            // shown "07".
            Lotto100ValueCounter(value = 7, isSelected = false, onValueChange = {}, onDisplayClick = {})
        }
    }
}

@Composable
private fun Lotto100SelectedDisplay(
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
    value: String,
    isSelected: Boolean
) {
    // When selected, the display uses a fixed ARGB color that ignores the theme; otherwise it uses
    // the theme's error color.
    val bgColor = if (isSelected) Color(0xFFFFA500) else MaterialTheme.colorScheme.error
    // remember keeps the same Animatable across recompositions, so the pulse is not reset each
    // time the parent redraws.
    val scale = remember { Animatable(1f) }

    // A change of key cancels any pulse still running and starts a new one, which is why the snap
    // back to 1f comes first. A repeated value, such as -1 at min without wrap, keeps the same key
    // and does not pulse.
    LaunchedEffect(value) {
        // reset to normal size, then pulse up and back
        scale.snapTo(1f)
        scale.animateTo(
            targetValue = 1.10f,
            animationSpec = tween(durationMillis = 100, easing = FastOutLinearInEasing)
        )
        scale.animateTo(
            targetValue = 1f,
            animationSpec = tween(durationMillis = 100, easing = LinearOutSlowInEasing)
        )
    }

    // graphicsLayer scales only the drawing, not the layout, so the 110% peak does not push
    // neighbouring content; the shadow scales along with it.
    Surface(
        modifier = modifier.graphicsLayer(
            scaleX = scale.value,
            scaleY = scale.value
        ),
        shape = MaterialTheme.shapes.medium,
        color = bgColor,
        contentColor = Color.White,
        tonalElevation = 0.dp,
        shadowElevation = 8.dp,
        onClick = onClick
    ) {
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.TopStart
        ) {
            // Tabular figures and a monospace font give every digit the same width, so "11" and
            // "88" fill the same space and the text does not shift between values.
            Text(
                text = value,
                modifier = Modifier.align(Alignment.Center),
                style = MaterialTheme.typography.displayMedium.copy(
                    fontFeatureSettings = "tnum"
                ),
                fontWeight = FontWeight.Bold,
                fontFamily = FontFamily.Monospace
            )
        }
    }
}
