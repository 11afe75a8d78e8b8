/*
 * Pairs a bet label and mode with a mutable multiplier and value.
 */
package com.alrovo.cashbox.feature.betting.presentation

import com.alrovo.cashbox.feature.game.roulette13.screens.BetMode

data class BetWithValue(
    val label: String,
    var multiplier: Number,
    var value: Double,
    val mode: BetMode
)
