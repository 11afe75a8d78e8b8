/*
 * Read-only bundle of the place-bet modal's inputs; all fields are vals, so updates need a copy.
 */
package com.alrovo.cashbox.feature.betting.screens

import com.alrovo.cashbox.feature.betting.presentation.BetViewModel

data class PlaceBetModalConfig(
    val isOpen: Boolean,
    val state: BetViewModel.State,
    val isEventsLoading: Boolean,
    val eventStartAt: Long,
    val tir: String,
    val privateTir: String,
    val gameId: Int,
)
