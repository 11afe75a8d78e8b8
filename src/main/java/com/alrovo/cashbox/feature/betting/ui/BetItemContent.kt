/*
 * Builds the per-row composable for a lazy list of bets, casting each item to BetWithValue and
 * wiring it into a swipeable card with its fill and delete callbacks.
 */
package com.alrovo.cashbox.feature.betting.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.alrovo.cashbox.feature.betting.presentation.BetViewModel
import com.alrovo.cashbox.feature.betting.presentation.BetWithValue

class BetItemContent(
    private val items: List<Any?>,
    private val tir: String,
    private val eventStartAt: Long,
    private val state: BetViewModel.State,
    private val fillToAmount: (BetWithValue, Int) -> Unit,
    private val remove: (BetWithValue) -> Unit,
) {
    /**
     * The right-side reveal is off while the state is dividing, and handlers are remembered per
     * callback and index, so recomposition reuses them until either changes.
     */
    val content: @Composable LazyItemScope.(Int) -> Unit = { index ->
        SwipeableBetCard(
            tir = tir,
            data = items[index] as BetWithValue,
            eventStartAt = eventStartAt,
            allowRightReveal = !state.isDivide,
            targetAmount = state.amount.toDouble(),
            onFillToAmount = remember(fillToAmount, index) { BetAmountClickHandler(fillToAmount, index) },
            onDelete = remember(remove) { BetRemoveHandler(remove) },
        )
    }
}
