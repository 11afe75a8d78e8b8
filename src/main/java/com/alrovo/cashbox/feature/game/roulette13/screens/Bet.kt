package com.alrovo.cashbox.feature.game.roulette13.screens

/** A pick offered by a game screen: its label and the multiplier it pays. */
data class Bet(
    val label: String,
    val multiplier: Number
)
