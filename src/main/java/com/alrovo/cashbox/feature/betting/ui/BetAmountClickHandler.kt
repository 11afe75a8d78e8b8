/*
 * Binds a fixed list index to the fill callback, so cards pass only the bet.
 */
package com.alrovo.cashbox.feature.betting.ui

import com.alrovo.cashbox.feature.betting.presentation.BetWithValue

class BetAmountClickHandler(
    private val fillToAmount: (BetWithValue, Int) -> Unit,
    private val index: Int,
) : (BetWithValue) -> Unit {
    override fun invoke(bet: BetWithValue) {
        fillToAmount(bet, index)
    }
}
