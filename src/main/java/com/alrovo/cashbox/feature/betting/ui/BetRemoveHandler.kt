/*
 * Wraps the remove callback as a function object the card uses for deletion.
 */
package com.alrovo.cashbox.feature.betting.ui

import com.alrovo.cashbox.feature.betting.presentation.BetWithValue

class BetRemoveHandler(
    private val remove: (BetWithValue) -> Unit,
) : (BetWithValue) -> Unit {
    override fun invoke(bet: BetWithValue) {
        remove(bet)
    }
}
