/*
 * Holds a race bet's mode, three-slot selection and active slot as saveable state, and passes them
 * to a header, a picker and a control pad. Pick changes come back through the BetsPicker
 * callbacks. Each combine action expands the current selection into several bets with the helpers
 * below, hands the list to onCombine and then clears the selection. Confirm and the combine
 * actions run only when the selection meets that action's condition, and the same conditions drive
 * the pad's enabled flags.
 */
package com.alrovo.cashbox.feature.game.race.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.Saver
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/* ----------------- Public API ----------------- */

@Composable
fun RaceContent(
    modifier: Modifier = Modifier,
    items: Int = 6,
    initialMode: Mode = Mode.Multi2,
    onCombine: (List<Selection>) -> Unit = {},
    onConfirm: (Selection) -> Unit = { _ -> },
) {
    // Persist across rotation/process death
    var mode by rememberSaveable { mutableStateOf(initialMode) }
    // The saver writes the slots as a list in first, second, third order, and restore reads
    // indices 0 to 2 back, so the two must stay in step.
    val selectionSaver = Saver<Selection, List<Int?>>(
        save = { listOf(it.first, it.second, it.third) },
        restore = { Selection(it[0], it[1], it[2]) }
    )
    // Selection is not a type rememberSaveable can store by itself, so the custom saver above is
    // passed in.
    var sel by rememberSaveable(stateSaver = selectionSaver) { mutableStateOf(Selection()) }
    // Starts at 1 and is not reset by clearAll, so the active slot outlives a cleared selection.
    var activeSlot by rememberSaveable { mutableIntStateOf(1) }

    // Only the picks are reset; mode stays as it is.
    fun clearAll() {
        sel = Selection()
    }

    Box(modifier.fillMaxWidth(), contentAlignment = Alignment.TopCenter) {
        Column(
            Modifier.padding(8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            SegmentedHeader(
                mode,
                0,
                0,
                { newMode ->
                    mode = newMode
                    // if switching into M2 and third is set, drop it
                    if (newMode == Mode.Multi2 && sel.third != null) {
                        sel = sel.copy(third = null)
                    }
                }
            )

            // weight(1f) gives the picker all the height left over after the header and the pad.
            Column(
                Modifier.weight(1f),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                BetsPicker(
                    modifier = Modifier.fillMaxHeight(),
                    mode = mode,
                    selection = sel,
                    activeSlot = activeSlot,
                    items = items,
                    onModeChange = { mode = it },
                    onSelectionChange = { sel = it },
                    onActiveSlotChange = { newSlot -> activeSlot = newSlot }
                )
            }

            ControlPad(
                trifecta = mode == Mode.Multi3,
                onClear = ::clearAll,
                onReverse = {
                    if (sel.isSolo) {
                        // The !! throws unless first is set whenever isSolo holds. With x = 2 and
                        // items = 6 this sends ten pairs.
                        onCombine(generateReverse(sel.first!!, items))
                        clearAll()
                    }
                },
                onConfirm = { if (!sel.isEmpty) { onConfirm(sel); clearAll() } },
                onWinCombine = {
                    if (sel.isSolo) {
                        // With x = 3 and items = 6 this sends (3,1), (3,2), (3,4), (3,5) and
                        // (3,6).
                        onCombine(generateWinCombo(sel.first!!, items))
                        clearAll()
                    }
                },
                onExactaCombine = {
                    if (sel.isComplete(Mode.Multi2)) {
                        // Both orders of the first two picks: picks 4 and 1 give (4,1) and (1,4).
                        onCombine(listOf(
                            Selection(sel.first, sel.second),
                            Selection(sel.second, sel.first)
                        ))
                        clearAll()
                    }
                },
                onTrifectaCombine = {
                    if (sel.isComplete(Mode.Multi3)) {
                        // Three distinct picks such as 1, 2 and 3 give six ordered bets.
                        onCombine(generateTrifectaCombo(sel))
                        clearAll()
                    }
                },
                isWinCombineComplete = sel.isSolo,
                isTrifectaComplete = sel.isComplete(Mode.Multi3),
                isExactaComplete = sel.isComplete(Mode.Multi2),
                confirmEnabled = !sel.isEmpty
            )
        }
    }
}

/* ----------------- Helpers ----------------- */

private fun generateWinCombo(x: Int, items: Int): List<Selection> =
    (1..items).filter { it != x }.map { Selection(x, it) }

/**
 * Pairs x with every other number in 1..items in both orders, so the capacity (items - 1) * 2
 * matches the output when x is in range. With x = 2 and items = 3 the result is (2,1), (1,2),
 * (2,3), (3,2).
 */
private fun generateReverse(x: Int, items: Int): List<Selection> {
    val out = ArrayList<Selection>((items - 1) * 2)
    for (y in 1..items) {
        if (y != x) {
            out.add(Selection(x, y))
            out.add(Selection(y, x))
        }
    }
    return out
}

// All orderings of the three picks, without duplicates
private fun generateTrifectaCombo(s: Selection): List<Selection> {
    val nums = listOf(s.first, s.second, s.third)
    // The LinkedHashSet keeps first-seen order and collapses repeats, so picks 1, 1, 2 give three
    // orderings instead of six.
    val out = LinkedHashSet<Selection>()
    // i, j and k are always distinct indices, so the loops build 3 × 2 × 1 = 6 tuples before
    // duplicates are removed.
    for (i in nums.indices) {
        for (j in nums.indices) {
            if (j != i) {
                for (k in nums.indices) {
                    if (k != i && k != j) {
                        out.add(Selection(nums[i], nums[j], nums[k]))
                    }
                }
            }
        }
    }
    return out.toList()
}

/**
 * Drops null arguments and collapses duplicates, so setOfNotNull(1, null, 1) yields {1}.
 */
fun <T : Any> setOfNotNull(vararg values: T?): Set<T> =
    values.filterNotNull().toSet()
