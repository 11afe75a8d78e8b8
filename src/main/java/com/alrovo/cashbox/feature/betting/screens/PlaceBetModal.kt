/*
 * Shows a full-height bottom sheet for building and placing bets while config.isOpen is true,
 * passing the actions' callbacks straight to BetModalContent. Submitting launches placeBets in a
 * composition-bound coroutine and branches on the result: a printed-or-queued success marks a
 * print as pending, a QR success does nothing, and every other result shows a snackbar inside the
 * sheet. ReceiptPrinter consumes printJobs, and its onStarted clears the pending flag and closes
 * the sheet, so the flag is set after placeBets returns and cleared once printing starts.
 */
package com.alrovo.cashbox.feature.betting.screens

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue

import com.alrovo.cashbox.feature.betting.presentation.BetViewModel.PlaceBetsResult
import com.alrovo.cashbox.feature.betting.ui.BetModalContent
import com.alrovo.cashbox.feature.betting.utils.ReceiptPrinter
import com.alrovo.cashbox.utils.SessionStore

import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.launch

@Composable
fun PlaceBetModal(
    config: PlaceBetModalConfig,
    actions: PlaceBetModalActions,
    printJobs: SharedFlow<String>
) {
    // Skipping the partially expanded state makes the sheet open straight to full height, with no
    // half-height stop.
    val modalSheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    // True only from a printed-or-queued result until onStarted runs, not while placeBets itself
    // is in flight.
    var isPrintPending by remember { mutableStateOf(false) }

    // Coroutines launched here are cancelled when PlaceBetModal leaves the composition, including
    // any placeBets call still running.
    val scope = rememberCoroutineScope()
    // The host sits in the sheet's own Scaffold, so error messages appear over the sheet and not
    // behind it.
    val snackbarHostState = remember { SnackbarHostState() }

    if (config.isOpen) {
        ModalBottomSheet(
            onDismissRequest = actions.close,
            sheetState = modalSheetState,
            containerColor = MaterialTheme.colorScheme.surface
        ) {
            Scaffold(
                snackbarHost = { SnackbarHost(snackbarHostState) },
                containerColor = MaterialTheme.colorScheme.surface
            ) { _ ->
                val state = config.state
                val eventStartAt = config.eventStartAt

                // Keying on config rebuilds the lambda when config changes, so placeBets gets the
                // current tir, privateTir and gameId rather than the values from the first
                // composition.
                val onPlace: () -> Unit = remember(scope, actions, config) {
                    {
                        scope.launch {
                            when (val result = actions.placeBets(config.tir, config.privateTir, config.gameId)) {
                                is PlaceBetsResult.SuccessPrintedOrQueued -> {
                                    // When SessionStore.isDisablePrint is true the flag stays
                                    // false, because no print will start to clear it.
                                    if (!SessionStore.isDisablePrint) isPrintPending = true
                                }

                                is PlaceBetsResult.SuccessQrShown -> {
                                    // Nothing to print
                                }

                                else -> {
                                    // showSnackbar suspends until the snackbar is dismissed, so
                                    // this coroutine stays alive until then.
                                    snackbarHostState.showSnackbar(result.toUiMessage())
                                }
                            }
                        }
                    }
                }

                BetModalContent(
                    state = state,
                    onClose = actions.close,
                    isEventsLoading = config.isEventsLoading,
                    isPrintPending = isPrintPending,
                    setAmount = actions.setAmount,
                    clearSelected = actions.clearSelected,
                    fillToAmount = actions.fillToAmount,
                    onPlaceBets = onPlace,
                    setDivide = actions.setDivide,
                    remove = actions.removeSelected,
                    eventStartAt = eventStartAt,
                    tir = config.tir
                )
            }
        }
    }

    // Placing this outside the isOpen check keeps printJobs collected after the sheet closes.
    ReceiptPrinter(
        printJobs = printJobs,
        onStarted = remember(actions) {
            {
                isPrintPending = false
                actions.close()
            }
        }
    )
}

/**
 * Both success cases map to an empty string because onPlace handles them before its else branch;
 * for example, HttpError with code 500 gives "Server error 500 " followed by its message.
 */
private fun PlaceBetsResult.toUiMessage(): String = when (this) {
    PlaceBetsResult.AuthError -> "Auth error"
    PlaceBetsResult.NetworkError -> "Network error"
    PlaceBetsResult.Timeout -> "Connection timeout"
    is PlaceBetsResult.ValidationError -> message
    is PlaceBetsResult.HttpError -> "Server error $code $message"
    is PlaceBetsResult.Unknown -> "Unknown error: ${throwable?.message}"
    PlaceBetsResult.SuccessPrintedOrQueued, PlaceBetsResult.SuccessQrShown -> ""
}
