/*
 * Renders the bet-slip sheet, where the user reviews the selected bets, types one stake and places
 * them, while all bet data and actions stay with the caller through state and callbacks.
 * BetModalContent keeps only the typed text, a first-focus flag and an autofocus flag. The typed
 * text is cleaned on every change and checked against state.info bounds both for the inline error
 * and for the place-button gate. Whatever stake is typed reaches the caller only through
 * setAmount, on the keyboard Done action or on the place click, which always calls it right before
 * onPlaceBets. BetsHeaderRow and BetsBottomBar are stateless pieces fed from the same state.
 */
package com.alrovo.cashbox.feature.betting.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DividerDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.alrovo.cashbox.R
import com.alrovo.cashbox.feature.betting.presentation.BetViewModel
import com.alrovo.cashbox.feature.betting.presentation.BetWithValue
import com.alrovo.cashbox.utils.MoneyFormatter
import kotlinx.coroutines.delay

/**
 * Bottom-sheet body for reviewing the selected bets and entering a stake. It holds only local text
 * and focus state, and every callback defaults to a no-op. Each row shows eventStartAt as its draw
 * time.
 */
@Composable
fun BetModalContent(
    state: BetViewModel.State = BetViewModel.State(),
    onClose: () -> Unit,
    isEventsLoading: Boolean,
    isPrintPending: Boolean = false,
    setAmount: (Double) -> Unit = {},
    clearSelected: () -> Unit = {},
    fillToAmount: (BetWithValue, Int) -> Unit = { _, _ -> },
    onPlaceBets: () -> Unit = {},
    setDivide: (Boolean) -> Unit = {},
    remove: (BetWithValue) -> Unit = {},
    eventStartAt: Long,
    tir: String = "000000",
) {
    val keyboardController = LocalSoftwareKeyboardController.current
    val focusRequester = remember { FocusRequester() }
    // Kept across recompositions so the open-time autofocus below runs its body at most once while
    // the sheet stays in the composition.
    val hasAutofocused = remember { mutableStateOf(false) }

    // Role-based texts/colors
    val onSurface = MaterialTheme.colorScheme.onSurface
    val primary = MaterialTheme.colorScheme.primary

    // List state for the selected bets
    val listState = rememberLazyListState()

    // Local editable amount buffer (TextFieldValue for safe selection behavior)
    var tfv by remember {
        // Starts from the Double's own toString, so an amount of 10 shows as "10.0" until the user
        // edits it.
        mutableStateOf(TextFieldValue(state.amount.toString()))
    }
    // Whether we already auto-selected the text on the first focus
    val hasAutoSelected = remember { mutableStateOf(false) }

    // --- OPEN: delayed focus ONCE and show keyboard ---
    LaunchedEffect(Unit) {
        // LaunchedEffect(Unit) starts again only if the sheet leaves and re-enters the
        // composition, which also resets this remembered flag; within one stay the guard stops a
        // second focus grab.
        if (hasAutofocused.value) return@LaunchedEffect
        // Waits briefly before requesting focus and again before showing the keyboard, so the
        // field and its focusRequester are laid out first.
        delay(50)
        focusRequester.requestFocus()
        delay(50)
        keyboardController?.show()
        hasAutofocused.value = true
    }

    // Keep tfv in sync with the external amount until the field was first focused
    LaunchedEffect(state.amount) {
        // After the first focus the user's text wins and later external amount changes no longer
        // overwrite it. Because autofocus fires about 50 ms after opening, this sync in practice
        // stops soon after the sheet appears.
        if (!hasAutoSelected.value) {
            tfv = TextFieldValue(text = state.amount.toString())
            keyboardController?.show()
        }
    }

    // Validation derived from the editable buffer (tfv.text)
    val enteredValue = tfv.text.toDoubleOrNull()
    // These bounds drive both the inline error and the limits in canPlace.
    val minValue = state.info.minValue
    // The inline error checks maxValue alone, while canPlace multiplies it by the selected count
    // in divide mode. For example, with max 100, divide on and 3 bets, 250 shows "Max" but can
    // still be placed.
    val maxValue = state.info.maxValue
    // Blank text gives no error, though canPlace still rejects it. For example, with min 1 and max
    // 100: "abc" cannot reach here after cleaning, "." gives "Format error", "0.5" gives the Min
    // message, "150" the Max message, and "50" none.
    val errorMessage = when {
        tfv.text.isBlank() -> null
        enteredValue == null -> "Format error"
        enteredValue < minValue -> "Min: ${MoneyFormatter.formatCurrencyFull(minValue)}"
        enteredValue > maxValue -> "Max: ${MoneyFormatter.formatCurrencyFull(maxValue)}"
        else -> null
    }

    // The sum is recomputed only when the selected list changes, not on each keystroke.
    val totalBetValue = remember(state.selected) { state.selected.sumOf { it.value } }

    Box(Modifier.fillMaxSize()) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(MaterialTheme.colorScheme.surface),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {

            // Header chips: Receipt #, Min, Max
            BetsHeaderRow(
                symbol = state.info.symbol,
                min = minValue,
                max = maxValue,
                onSurface = onSurface,
            )

            HorizontalDivider(
                thickness = DividerDefaults.Thickness,
                color = onSurface.copy(alpha = 0.08f),
            )

            // Amount input with validation
            Row(
                modifier = Modifier.padding(horizontal = 12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The keyboard is numeric-only when precision is 0 and decimal otherwise, but the
                // cleaner below still accepts a dot either way. On Done, text that fails to parse,
                // such as "" or ".", is sent to setAmount as minValue before the keyboard hides.
                OutlinedTextField(
                    value = tfv,
                    onValueChange = {
                        // Sanitize digits-only with optional dot
                        val raw = it.text.replace(',', '.')
                        val sanitized = buildString {
                            // Commas become dots, then only digits and the first dot are kept. For
                            // example, "1,5.2a" becomes "1.5.2a", whose first dot is at index 1,
                            // so the later dot and the letter are dropped, giving "1.52". The
                            // cursor and selection from the edit are kept by copy.
                            raw.forEachIndexed { i, ch ->
                                if (ch.isDigit() || (ch == '.' && raw.indexOf('.') == i)) {
                                    // allow a single dot at its first occurrence
                                    append(ch)
                                }
                            }
                        }
                        tfv = it.copy(text = sanitized)
                    },
                    modifier = Modifier
                        .weight(1f)
                        // SELECT ALL ONLY THE FIRST TIME the user focuses this field
                        .onFocusChanged { focusState ->
                            if (focusState.isFocused && !hasAutoSelected.value) {
                                // Set before changing the selection so the external-amount sync
                                // stops at the same moment. Selecting everything lets the first
                                // keystroke replace the prefilled value instead of appending to
                                // it.
                                hasAutoSelected.value = true
                                tfv = tfv.copy(
                                    selection = TextRange(0, tfv.text.length)
                                )
                            }
                        }
                        .focusRequester(focusRequester),
                    label = ComposableSingletonsBetModalContent.amountLabel,
                    leadingIcon = {
                        Text(
                            text = state.info.symbol,
                            color = onSurface.copy(alpha = 0.7f),
                            style = MaterialTheme.typography.titleSmall
                        )
                    },
                    supportingText = {
                        Text(
                            text = errorMessage ?: "",
                            color = if (errorMessage != null) MaterialTheme.colorScheme.error
                            else MaterialTheme.colorScheme.onSurfaceVariant
                        )
                    },
                    isError = errorMessage != null,
                    keyboardOptions = KeyboardOptions(
                        keyboardType = if (state.info.precision == 0) KeyboardType.Number else KeyboardType.Decimal,
                        imeAction = ImeAction.Done
                    ),
                    keyboardActions = KeyboardActions(
                        onDone = {
                            val parsed = tfv.text.toDoubleOrNull()
                            val finalAmount = parsed ?: state.info.minValue
                            setAmount(finalAmount)
                            keyboardController?.hide()
                        }
                    ),
                    singleLine = true,
                    shape = MaterialTheme.shapes.medium,
                    colors = OutlinedTextFieldDefaults.colors(
                        focusedTextColor = onSurface,
                        unfocusedTextColor = onSurface,
                        focusedBorderColor = primary,
                        focusedLabelColor = primary,
                    )
                )

                Spacer(Modifier.width(8.dp))

                // Clears the selection through the caller. The typed amount is left as it is.
                TextButton(
                    onClick = clearSelected,
                    shape = MaterialTheme.shapes.medium,
                    content = ComposableSingletonsBetModalContent.clearReceiptButtonLabel
                )
            }


            // List of selected bets
            Surface(
                modifier = Modifier
                    .weight(1f)
                    .padding(horizontal = 12.dp),
            ) {
                // The list takes the height left between the amount row and the bottom bar, since
                // its Surface is weighted inside the Column.
                LazyColumn(
                    state = listState,
                    contentPadding = PaddingValues(vertical = 12.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    // An empty selection shows a single centered message item and no footer.
                    if (state.selected.isEmpty()) {
                        item {
                            Box(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(32.dp),
                                contentAlignment = Alignment.Center
                            ) {
                                Text(
                                    stringResource(R.string.empty_bets),
                                    color = onSurface.copy(alpha = 0.6f),
                                    textAlign = TextAlign.Center
                                )
                            }
                        }
                    } else {
                        // Each row is a SwipeableBetCard: a right swipe fills it to the amount, a left
                        // swipe removes it.
                        items(
                            count = state.selected.size,
                            contentType = BetItemContentType(state.selected),
                            itemContent = BetItemContent(state.selected, tir, eventStartAt, state, fillToAmount, remove).content
                        )

                        // Footer spacer to keep last item visible
                        item {
                            // The second spacer takes the height of the navigation-bar inset, so
                            // the last card can scroll clear of the system bar.
                            Spacer(Modifier.height(6.dp))
                            Spacer(Modifier.navigationBarsPadding())
                        }
                    }
                }
            }

            HorizontalDivider(
                thickness = DividerDefaults.Thickness,
                color = onSurface.copy(alpha = 0.08f),
            )

            // Total + Place bet actions
            val canPlace = !state.isClosed
                    && !isEventsLoading
                    && !state.selected.isEmpty()
                    && !state.isBetPending
                    && !isPrintPending
                    && (enteredValue != null)
                    && enteredValue >= state.info.minValue
                    // In divide mode the amount is the total of all the bets, as setAmount takes it.
                    && enteredValue <= state.info.maxValue * (if (state.isDivide) state.selected.size else 1)


            // The button is enabled only when betting is open, events are loaded, at least one bet
            // is selected, no bet or print is pending, and the text parses to at least minValue and
            // to no more than setAmount would keep.
            // The click sends the typed amount through setAmount before onPlaceBets, so the stake
            // is applied even if Done was never pressed.
            BetsBottomBar(
                totalValue = totalBetValue,
                isDivide = state.isDivide,
                onDivideChange = setDivide,
                enabled = canPlace,
                pending = isPrintPending,
                onClick = {
                    enteredValue?.let { v ->
                        setAmount(v)
                        // This only runs when enteredValue parsed. canPlace already requires that,
                        // so an enabled button always sends the stake before placing.
                        keyboardController?.hide()
                        // Called after setAmount, in the same click, so the placed bets use the
                        // freshly typed amount.
                        onPlaceBets()
                    }
                }
            )
        }
    }

}


/** Header row with Receipt #, Min, Max chips. */
@Composable
private fun BetsHeaderRow(
    symbol: String,
    min: Double,
    max: Double,
    onSurface: Color,
) {
    // Min and max are printed with plain Double formatting, e.g. "$ 1.0", unlike the formatted
    // currency used in the error text and the total. The receipt chip always shows a bare "#".
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 12.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        // Receipt chip
        LabeledChip(
            label = stringResource(R.string.receipt),
            value = "#"
        )
        // The weighted spacer pushes the Min and Max chips to the right edge.
        Spacer(Modifier.weight(1f))
        // Min / Max chips
        LabeledChip(
            label = "Min",
            value = "$symbol $min"
        )
        LabeledChip(
            label = "Max",
            value = "$symbol $max"
        )
    }
}

/** Bottom bar with total, divide switch and place-bet action. */
@Composable
private fun BetsBottomBar(
    totalValue: Double,
    isDivide: Boolean,
    onDivideChange: (Boolean) -> Unit,
    enabled: Boolean,
    pending: Boolean,
    onClick: () -> Unit,
) {
    // Stateless: enabling, the spinner and the divide flag all come from the caller. The total
    // shown is the sum of the selected bet values, not the typed stake.
    Surface {
        Column(
            modifier = Modifier
                .padding(horizontal = 12.dp, vertical = 10.dp),
        ) {
            Row(
                verticalAlignment = Alignment.CenterVertically
            ) {
                Column(modifier = Modifier.weight(1f)) {
                    Text(
                        text = stringResource(R.string.total_bet_value),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.labelMedium
                    )
                    Text(
                        text = MoneyFormatter.formatCurrencyFull(totalValue),
                        style = MaterialTheme.typography.titleMedium
                    )
                }
                Row(
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        stringResource(R.string.divide_amount),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.labelMedium
                    )
                    Spacer(Modifier.width(8.dp))
                    // Toggling only reports to onDivideChange. The checked state changes when the
                    // caller's isDivide does.
                    Switch(checked = isDivide, onCheckedChange = onDivideChange)
                }
            }
            Spacer(Modifier.height(10.dp))
            // The button never disables itself. When pending comes from isPrintPending, canPlace
            // is already false, so the spinner shows on a disabled button.
            Button(
                onClick = onClick,
                modifier = Modifier.fillMaxWidth(),
                enabled = enabled,
                shape = MaterialTheme.shapes.medium
            ) {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The spinner sits beside the label rather than replacing it, so the button
                    // keeps its text while a print is pending.
                    if (pending) {
                        CircularProgressIndicator(
                            modifier = Modifier.size(16.dp),
                            strokeWidth = 2.dp
                        )
                    }
                    Text(stringResource(R.string.place_bet_action))
                }
            }
        }
    }
}

/* -------------------------------- Preview -------------------------------- */

@Preview(
    name = "BetModalContent — light",
    showBackground = true,
    backgroundColor = 0xFFFFFFFF,
    widthDp = 420,
    heightDp = 800
)
@Composable
fun BetModalContentPreview() {

    // Design-time preview only, drawn in the default MaterialTheme on a white 420 by 800 dp frame.
    MaterialTheme {
        ComposableSingletonsBetModalContent.surfacePreview()
    }
}
