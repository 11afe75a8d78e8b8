/*
 * Holds one game's identifiers, name and event timing for display.
 */
package com.alrovo.cashbox.feature.game.ui

data class GameHeaderUi(
    val gameId: Int,
    val gameName: String,
    val nextRoundId: String,
    val eventDate: String,
    val eventStartAt: Long
)
