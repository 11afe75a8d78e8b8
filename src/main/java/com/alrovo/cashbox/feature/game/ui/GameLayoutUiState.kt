/*
 * Immutable snapshot of round closure, loading, selection count and header.
 */
package com.alrovo.cashbox.feature.game.ui

data class GameLayoutUiState(
    val isRoundClosed: Boolean,
    val isLoading: Boolean,
    val selectedCount: Int,
    val header: GameHeaderUi
)
