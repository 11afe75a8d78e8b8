/*
 * Wraps a game screen with shared betting behaviour: it picks the current event from the game
 * state, derives the round's end time, and then shows a loading screen, a barcode scanner, or the
 * full layout with the bet modal, scanned-receipt handling and the QR receipt dialog. Events are
 * fetched through onFetchEvents when the screen first shows a game and again whenever the round
 * timer ends, which also reopens betting. An auth error from either view model starts AuthActivity
 * and finishes the current activity. The bet-modal and scanner flags live here and are flipped by
 * the actions object handed to DefaultGameLayoutContent.
 */
package com.alrovo.cashbox.feature.game.ui

import android.app.Activity
import android.content.Intent
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.alrovo.cashbox.AuthActivity
import com.alrovo.cashbox.R
import com.alrovo.cashbox.feature.betting.presentation.BetViewModel
import com.alrovo.cashbox.feature.betting.screens.PlaceBetModal
import com.alrovo.cashbox.feature.betting.screens.PlaceBetModalActions
import com.alrovo.cashbox.feature.betting.screens.PlaceBetModalConfig
import com.alrovo.cashbox.feature.game.presentation.GameViewModel
import com.alrovo.cashbox.feature.game.roulette13.screens.LoadingScreen
import com.alrovo.cashbox.feature.games.ui.BarcodeScannerView
import com.alrovo.cashbox.feature.qr.QrReceiptDialog
import com.alrovo.cashbox.feature.receipts.screens.ScannedReceipt
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow

@Composable
fun DefaultGameLayout(
    betsVm: BetViewModel = viewModel(),
    printJobs: SharedFlow<String> = MutableSharedFlow(),
    gameState: GameViewModel.State,

    // Auth / game context
    alias: String,
    gameId: Int,
    gameName: String,

    // Navigation / callbacks
    onBack: () -> Unit,
    onReceiptsClick: () -> Unit = {},
    onFetchEvents: (Int) -> Unit = {},
    onEventsClick: () -> Unit = {},

    // Screen-specific content
    content: @Composable () -> Unit
) {
    // ──────────────────────────────────────
    // Local UI State
    // ──────────────────────────────────────
    var showBetModal by remember { mutableStateOf(false) }
    // While true, the scanner replaces the whole layout; a scan or a close sets it back to false.
    var showScanner by remember { mutableStateOf(false) }
    // A non-null code shows ScannedReceipt until its dismiss callback resets this to null.
    var scannedCode by remember { mutableStateOf<String?>(null) }

    // ──────────────────────────────────────
    // Collect ViewModel State
    // ──────────────────────────────────────
    val betsState by betsVm.state.collectAsStateWithLifecycle()

    // ──────────────────────────────────────
    // Initial Load
    // ──────────────────────────────────────
    LaunchedEffect(gameId) {
        // Keyed on gameId, so switching games refetches events while plain recomposition does not.
        onFetchEvents(gameId)
    }

    // The event with the lowest numeric public id is the current one
    val events = gameState.events
    // Ids that are not integers rank last through Int.MAX_VALUE, so "12", "9" and "x" pick "9". An
    // empty list gives null.
    val event = remember(events) { events.minByOrNull { it.publicId.toIntOrNull() ?: Int.MAX_VALUE } }
    val endsAt = remember(event?.publicId, event?.timeTo) {
        // timeTo is taken as seconds left, so 30 gives now plus 30000 ms. Keying on publicId and
        // timeTo keeps this deadline fixed across recompositions until the event or its time
        // changes.
        if (event == null) 0L else System.currentTimeMillis() + event.timeTo * 1000
    }
    val context = LocalContext.current
    // Remembered per context so the same lambda is reused by the effect below.
    val navigateToAuth: () -> Unit = remember(context) {
        {
            // The finish step runs only when the context is an Activity.
            context.startActivity(Intent(context, AuthActivity::class.java))
            (context as? Activity)?.finish()
        }
    }
    // Re-runs whenever either flag changes and navigates if either is true.
    LaunchedEffect(betsState.isAuthError, gameState.isAuthError) {
        if (betsState.isAuthError || gameState.isAuthError) navigateToAuth()
    }

    if (gameState.isLoading && event == null) { LoadingScreen(onBack); return }

    // Without an event there is no publicId or deadline for the header and modal, so the loading
    // screen stays up even when loading has stopped.
    if (event == null) { LoadingScreen(onBack); return }

    // ──────────────────────────────────────
    // Barcode Scanner Screen
    // ──────────────────────────────────────
    if (showScanner) {
        // Leading zeros are stripped, so "000123" becomes "123". An all-zero code trims to empty
        // and becomes null, so no receipt opens.
        BarcodeScannerView(
            onScanned = { raw -> showScanner = false; scannedCode = raw.trimStart('0').ifEmpty { null } },
            onClose = { showScanner = false }
        )
        // Returning here also hides the bet modal, the scanned receipt and the QR dialog while
        // scanning.
        return
    }

    // ──────────────────────────────────────
    // Stable Layout Models
    // ──────────────────────────────────────
    val uiState = remember(betsState.isClosed, gameState.isLoading, betsState.selected.size, event, endsAt, gameId, gameName) {
        // Rebuilt only when one of the keys changes. The round id is shown as "#" plus publicId,
        // for example "#42".
        GameLayoutUiState(
            isRoundClosed = betsState.isClosed,
            isLoading = gameState.isLoading,
            selectedCount = betsState.selected.size,
            header = GameHeaderUi(
                gameId = gameId,
                gameName = gameName,
                nextRoundId = "#${event.publicId}",
                eventDate = event.date,
                eventStartAt = endsAt
            )
        )
    }

    val actions = remember(betsVm, gameId, onFetchEvents, onBack, onReceiptsClick, onEventsClick) {
        // When the timer ends, the next events are fetched and betting is reopened. onCloseBets
        // marks the round closed in the bet view model.
        GameLayoutActions(
            onBack = onBack,
            onTimerEnd = { onFetchEvents(gameId); betsVm.setClosed(false) },
            onCloseBets = { betsVm.setClosed(true) },
            onBetsModalOpen = { showBetModal = true },
            onScannerOpen = { showScanner = true },
            onReceiptsClick = onReceiptsClick,
            onEventsClick = onEventsClick
        )
    }

    // ──────────────────────────────────────
    // Layout
    // ──────────────────────────────────────
    DefaultGameLayoutContent(state = uiState, actions = actions, content = content) {
        // The modal's visibility comes from showBetModal in the config, and placeBets adds the
        // alias to every bet request.
        PlaceBetModal(
            config = PlaceBetModalConfig(showBetModal, betsState, gameState.isEventsLoading, endsAt, event.publicId, event.id, gameId),
            actions = PlaceBetModalActions(
                setAmount = betsVm::setAmount, clearSelected = { betsVm.clearSelected() },
                fillToAmount = { bet, amount -> betsVm.fillToAmount(bet, amount) }, setDivide = betsVm::setDivide,
                removeSelected = { betsVm.removeSelected(it) },
                placeBets = { publicEvent, privateEvent, betGameId -> betsVm.placeBets(publicEvent, privateEvent, betGameId, alias) },
                close = { showBetModal = false }
            ),
            printJobs = printJobs
        )
    }

    ScannedReceipt(scannedCode) { scannedCode = null }

    val qrData = betsState.qrData
    val receiptTitle = stringResource(R.string.receipt)
    // With no QR data these fall back to empty strings, and the dialog's show flag is false.
    val qrId = qrData?.id ?: ""
    val qrLink = qrData?.link ?: ""
    val qrTitle = "# $qrId"

    QrReceiptDialog(show = qrData != null, title = receiptTitle, link = qrLink, qrTitle = qrTitle, onDismiss = { betsVm.closeQrDialog() })
}
