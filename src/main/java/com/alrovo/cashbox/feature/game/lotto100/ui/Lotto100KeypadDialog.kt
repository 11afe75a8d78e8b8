/*
 * Shows a modal keypad for picking a two-digit number from 00 to 99 and reports the choice to the
 * caller. The public hook composes the private dialog only while show is true. The dialog keeps a
 * string buffer seeded from initial. Each digit key shifts a new digit in from the right and drops
 * the oldest, C resets the buffer to "00", and OK parses the buffer, passes the number to
 * onConfirm and then calls onDismiss. The close icon and outside dismiss requests call onDismiss
 * without confirming.
 */
package com.alrovo.cashbox.feature.game.lotto100.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import com.alrovo.cashbox.R

/**
 * Numeric keypad dialog to enter a 2-digit number.
 */
@Composable
private fun Lotto100KeypadDialog(
    initial: Int = 0,
    onDismiss: () -> Unit,
    onConfirm: (Int) -> Unit
) {
    // Keyed on initial, so a new initial resets the buffer; initial 7 gives "07", while initial
    // 123 keeps all three characters until a key is pressed.
    var buf by remember(initial) { mutableStateOf(initial.toString().padStart(2, '0')) }

    // Local function so the close icon, the OK key and dialog dismiss requests all end in the same
    // onDismiss call.
    fun handleDismiss() = onDismiss()

    // Back presses and taps outside close the dialog through onDismiss alone, so the typed value
    // is discarded.
    Dialog(onDismissRequest = ::handleDismiss) {
        Surface(
            shape = MaterialTheme.shapes.medium,
            color = MaterialTheme.colorScheme.surface,
            tonalElevation = 6.dp
        ) {
            Column(
                Modifier.padding(20.dp).widthIn(min = 280.dp, max = 360.dp),
                verticalArrangement = Arrangement.spacedBy(16.dp)
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(stringResource(R.string.enter_number), style = MaterialTheme.typography.titleLarge, modifier = Modifier.weight(1f))
                    IconButton(onClick = ::handleDismiss) { Icon(Icons.Filled.Close, contentDescription = null) }
                }

                // Big display with red background
                Surface(
                    color = MaterialTheme.colorScheme.error,
                    shape = MaterialTheme.shapes.medium,
                    tonalElevation = 0.dp,
                    shadowElevation = 8.dp,
                    modifier = Modifier.fillMaxWidth().height(92.dp)
                ) {
                    Box(contentAlignment = Alignment.Center, modifier = Modifier.fillMaxSize()) {
                        Text(
                            display2(buf),
                            color = Color.White,
                            style = MaterialTheme.typography.displayLarge.copy(fontWeight = FontWeight.ExtraBold),
                            textAlign = TextAlign.Center
                        )
                    }
                }

                // Keys
                Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                    // Only digits 1 to 9 form the grid; the bottom row with C, 0 and OK is built
                    // separately below.
                    val rows = listOf(
                        listOf("1","2","3"),
                        listOf("4","5","6"),
                        listOf("7","8","9")
                    )
                    rows.forEach { r ->
                        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                            r.forEach { k ->
                                KeypadButton(label = k, onClick = { buf = pushDigit(buf, k) }, modifier = Modifier.weight(1f))
                            }
                        }
                    }
                    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                        // Clearing to "00" rather than an empty string keeps the display at two
                        // digits.
                        KeypadButton(label = "C", onClick = { buf = "00" }, modifier = Modifier.weight(1f), container = Color(0xFFE95748), content = Color.White)
                        KeypadButton(label = "0", onClick = { buf = pushDigit(buf, "0") }, modifier = Modifier.weight(1f))
                        // onConfirm runs before dismissal, so the caller receives the value before
                        // the hide callback runs.
                        KeypadButton(label = "OK", onClick = { onConfirm(safeInt(buf)); handleDismiss() }, modifier = Modifier.weight(1f), container = Color(0xFF2EB872), content = Color.White)
                    }
                }
            }
        }
    }
}

/**
 * Fixed 64dp height; width comes from the caller's modifier, here weight(1f) for equal thirds, and
 * the shadow is drawn unclipped outside the bounds.
 */
@Composable
private fun KeypadButton(
    label: String,
    modifier: Modifier = Modifier,
    container: Color = Color(0xFF2F80ED),
    content: Color = Color.White,
    onClick: () -> Unit
) {
    Surface(
        onClick = onClick,
        color = container,
        shape = MaterialTheme.shapes.medium,
        contentColor = content,
        modifier = modifier
            .height(64.dp)
            .shadow(6.dp, MaterialTheme.shapes.medium, clip = false)
    ) {
        Box(contentAlignment = Alignment.Center, modifier = Modifier.fillMaxSize()) {
            Text(label, style = MaterialTheme.typography.headlineMedium, fontWeight = FontWeight.SemiBold)
        }
    }
}

/**
 * Example: buffer "07" plus "3" gives "073", keeping "73"; pressing "5" next gives "735", keeping
 * "35".
 */
private fun pushDigit(buf: String, d: String): String {
    // keep leading zeros; keep last two digits
    val s = (buf.filter { it.isDigit() } + d).takeLast(2)
    return s.padStart(2, '0')
}
/**
 * Shows the last two characters, left-padded with zeros; unlike pushDigit and safeInt it does not
 * filter non-digit characters, and it shows "__" only when the buffer holds no digit at all.
 */
private fun display2(buf: String): String {
    return if (buf.any { it.isDigit() }) buf.takeLast(2).padStart(2, '0') else "__"
}
/**
 * Keeps only digits and the last two of them, so the result stays within 0 to 99; for example,
 * "123" yields 23.
 */
private fun safeInt(buf: String): Int {
    val n = buf.filter { it.isDigit() }.takeLast(2).padStart(2, '0')
    return n.toInt()
}

/**
 * Call this from the screen to show the keypad and propagate the choice.
 */
@Composable
fun Lotto100ScreenDialogHook(
    show: Boolean,
    initial: Int,
    hide: () -> Unit,
    onPicked: (Int) -> Unit
) {
    // The dialog calls hide on every close, so hide must set show to false, or the dialog is
    // composed again.
    if (show) {
        Lotto100KeypadDialog(initial = initial, onDismiss = hide, onConfirm = onPicked)
    }
}
