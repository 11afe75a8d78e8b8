/*
 * Bundles the place-bet modal's callbacks as lambdas; only placeBets suspends, so it must be
 * called from a coroutine and returns a BetViewModel.PlaceBetsResult.
 */
package com.alrovo.cashbox.feature.betting.screens

import com.alrovo.cashbox.feature.betting.presentation.BetViewModel
import com.alrovo.cashbox.feature.betting.presentation.BetWithValue

data class PlaceBetModalActions(
    val setAmount: (Double) -> Unit,
    val clearSelected: () -> Unit,
    val fillToAmount: (BetWithValue, Int) -> Unit,
    val setDivide: (Boolean) -> Unit,
    val removeSelected: (BetWithValue) -> Unit,
    val placeBets: suspend (String, String, Int) -> BetViewModel.PlaceBetsResult,
    val close: () -> Unit,
)
