/*
 * Lets the user pick race bets in one of two layouts chosen by mode, without holding any state of
 * its own. The caller owns mode, selection and the active slot, and this composable only reports
 * changes through the callbacks. Multi2 shows one column per place for first and second. Multi3
 * shows a slot bar and one shared number grid that edits whichever slot is active. In both
 * layouts, tapping an already-picked number clears it, and the numbers held by the other slots are
 * passed on as disabled.
 */
package com.alrovo.cashbox.feature.game.race.ui

import androidx.compose.animation.AnimatedContent
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun BetsPicker(
    modifier: Modifier = Modifier,
    mode: Mode,
    selection: Selection,
    activeSlot: Int,
    items: Int,
    onModeChange: (Mode) -> Unit,
    onSelectionChange: (Selection) -> Unit,
    onActiveSlotChange: (Int) -> Unit,
) {
    // Edits the slot given by the caller. Repeating a pick clears it: with first = 4, value 4
    // gives first = null and value 5 gives first = 5. Any other slot number reports the selection
    // unchanged.
    fun togglePick(
        slot: Int,
        value: Int
    ) {
        val newSelection = when (slot) {
            1 -> selection.copy(first = if (selection.first == value) null else value)
            2 -> selection.copy(second = if (selection.second == value) null else value)
            3 -> selection.copy(third = if (selection.third == value) null else value)
            else -> selection
        }
        onSelectionChange(newSelection)
    }

    // Same toggle as togglePick, but keyed on activeSlot. When activeSlot is not 1 to 3 it returns
    // without calling onSelectionChange at all.
    fun handleNumberGridPick(
        value: Int
    ) {
        val newSelection = when (activeSlot) {
            1 -> selection.copy(first = if (selection.first == value) null else value)
            2 -> selection.copy(second = if (selection.second == value) null else value)
            3 -> selection.copy(third = if (selection.third == value) null else value)
            else -> return
        }
        onSelectionChange(newSelection)
    }

    // A tap on a different slot only moves activeSlot. A tap on the active slot fires
    // onSelectionChange first and then onActiveSlotChange. For example, activeSlot 5 tapped as 5
    // clears third and reports slot 3.
    fun handleSlotChange(
        slot: Int
    ) {
        var newSlot = slot
        if (activeSlot == slot) {
            // Tapping the active slot again clears its pick; any slot other than 1 or 2 falls back to 3
            when (slot) {
                1 -> onSelectionChange(selection.copy(first = null))
                2 -> onSelectionChange(selection.copy(second = null))
                else -> {
                    onSelectionChange(selection.copy(third = null))
                    newSlot = 3
                }
            }
        }
        onActiveSlotChange(newSlot)
    }

    // The lambda reads targetMode, not mode, so the outgoing layout keeps its own mode while the
    // transition runs.
    AnimatedContent(
        targetState = mode,
        modifier = modifier,
        label = "bet-mode"
    ) { targetMode ->
        when (targetMode) {
            // Both columns take weight 1f, so they split the height evenly, and each one disables
            // the pick held by the other.
            Mode.Multi2 -> Column(
                verticalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                PositionColumn(
                    modifier = Modifier.weight(1f),
                    title = "1ST",
                    items = items,
                    selected = selection.first,
                    disabled = setOfNotNull(selection.second)
                ) { value ->
                    togglePick(1, value)
                }
                
                PositionColumn(
                    modifier = Modifier.weight(1f),
                    title = "2ND",
                    items = items,
                    selected = selection.second,
                    disabled = setOfNotNull(selection.first)
                ) { value ->
                    togglePick(2, value)
                }
            }
            Mode.Multi3 -> Column(
                verticalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                SelectionBar(
                    selection = selection,
                    activeSlot = activeSlot,
                    onSlotClick = { slot ->
                        handleSlotChange(slot)
                    }
                )

                // Any activeSlot other than 1 or 2 reads third, matching the fallback in
                // handleSlotChange.
                val picked = when (activeSlot) {
                    1 -> selection.first
                    2 -> selection.second
                    else -> selection.third
                }

                // These are the picks of the two inactive slots, with nulls dropped. For example,
                // first = 2, third = 7 and activeSlot 2 give {2, 7}.
                val excluded = when (activeSlot) {
                    1 -> setOfNotNull(selection.second, selection.third)
                    2 -> setOfNotNull(selection.first, selection.third)
                    else -> setOfNotNull(selection.first, selection.second)
                }

                Column(
                    modifier = Modifier.fillMaxWidth().weight(1f),
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.Top
                ) {
                    // The numbers run from 1 to items inclusive, so an items value of zero or
                    // below gives an empty list.
                    val numbers = (1..items).toList()
                    NumberGrid(
                        modifier = Modifier.weight(1f).fillMaxWidth(),
                        numbers = numbers,
                        selected = picked,
                        disabled = excluded,
                    ) { value ->
                        handleNumberGridPick(value)
                    }
                }
            }
        }
    }
}
