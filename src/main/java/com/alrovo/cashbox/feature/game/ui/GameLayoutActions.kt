/*
 * Groups seven parameterless callbacks so a layout can take its event handlers as one value.
 */
package com.alrovo.cashbox.feature.game.ui

data class GameLayoutActions(
    val onBack: () -> Unit,
    val onTimerEnd: () -> Unit,
    val onCloseBets: () -> Unit,
    val onBetsModalOpen: () -> Unit,
    val onScannerOpen: () -> Unit,
    val onReceiptsClick: () -> Unit,
    val onEventsClick: () -> Unit,
)
