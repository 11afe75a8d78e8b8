/*
 * Lays out a game screen: a Scaffold with a top bar fed by `state.header`, a bottom bar, a centred
 * floating button and the caller's content and bets modal. State is only read here, and every user
 * action goes to a callback in `GameLayoutActions`. The Scaffold sits in a full-size Box so that a
 * blocking overlay can be stacked over all of it while the round is closed or loading. The overlay
 * covers the bars, the button and the modal.
 */
package com.alrovo.cashbox.feature.game.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Add
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.FabPosition
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import com.alrovo.cashbox.R
import com.alrovo.cashbox.ui.LargeCenterAction

/**
 * `content` is placed in a Column padded by the scaffold's inner padding. `betsModal` is called
 * after it inside the same slot, so it draws on top of the content. The default draws nothing.
 */
@Composable
fun DefaultGameLayoutContent(
    state: GameLayoutUiState,
    actions: GameLayoutActions,
    content: @Composable () -> Unit,
    betsModal: @Composable () -> Unit = {}
) {
    // The outer Box exists so the overlay can cover the whole Scaffold, bars included, rather than
    // only its content slot.
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        // Zero `contentWindowInsets` means `innerPadding` only reserves room for the top and
        // bottom bars. It adds nothing for system bars.
        Scaffold(
            topBar = {
                GameTopBar(
                    nextRoundId = state.header.nextRoundId,
                    onBack = actions.onBack,
                    onTimerEnd = actions.onTimerEnd,
                    onCloseBets = actions.onCloseBets,
                    scheduledAtEpochMillis = state.header.eventStartAt,
                    eventDate = state.header.eventDate,
                    title = state.header.gameName
                )
            },
            bottomBar = {
                GameBottomBar(
                    onReceipts = actions.onReceiptsClick,
                    onResults = actions.onEventsClick
                )
            },
            floatingActionButton = {
                BetsFab(
                    count = state.selectedCount,
                    onClick = actions.onBetsModalOpen,
                    onLongPress = actions.onScannerOpen
                )
            },
            floatingActionButtonPosition = FabPosition.Center,
            contentWindowInsets = WindowInsets(0, 0, 0, 0)
        ) { innerPadding ->
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(innerPadding),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) { content() }

            // Modal de apuestas, después del contenido
            betsModal()
        }

        // ---- Overlay de bloqueo con la ronda cerrada o cargando ----
        if (state.isRoundClosed || state.isLoading) {
            // The overlay is the Box's last child and also has `zIndex` 1f, so it draws above the
            // Scaffold and receives touches first.
            BetsClosedOverlay()
        }
    }
}

/** FAB flotante con badge de cantidad, queda POR DEBAJO del overlay */
@Composable
private fun BetsFab(
    count: Int,
    onClick: () -> Unit,
    onLongPress: () -> Unit
) {
    // The offset shifts the button 80dp down from the centred spot the scaffold gives it. It moves
    // drawing and the touch area but not the slot the scaffold measured.
    Box(modifier = Modifier.offset(y = 80.dp)) {
        BadgedBox(
            badge = {
                if (count > 0) {
                    // The badge appears only when `count` is above zero, so a count of 0 or less
                    // shows no badge. For example, with a count of 3 it shows "3", nudged 14dp
                    // left and 2dp down from its default corner.
                    Badge(
                        modifier = Modifier
                            .size(24.dp)
                            .offset(x = (-14).dp, y = 2.dp)
                    ) { Text(count.toString()) }
                }
            }
        ) {
            // A tap opens the bets modal through `onClick`, and a long press opens the scanner
            // through `onLongPress`.
            LargeCenterAction(
                icon = Icons.Outlined.Add,
                onClick = onClick,
                onLongPress = onLongPress
            )
        }
    }
}

/**
 * Dims the screen and shows a centred card with the closed-bets title and description.
 */
@Composable
private fun BetsClosedOverlay() {
    // The `clickable` has an empty `onClick` and no indication, so it consumes taps without a
    // ripple and blocks the UI underneath. The remembered interaction source keeps one instance
    // across recompositions.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black.copy(alpha = 0.65f))
            .zIndex(1f) // arriba del contenido
            // intercepta toques
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null,
                onClick = {}
            ),
        contentAlignment = Alignment.Center
    ) {
        Box(
            modifier = Modifier
                .clip(RoundedCornerShape(12.dp))
                .background(MaterialTheme.colorScheme.surface.copy(alpha = 0.9f))
                .padding(horizontal = 24.dp, vertical = 16.dp),
            contentAlignment = Alignment.TopStart
        ) {
            Column(
                modifier = Modifier,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text(
                    text = stringResource(id = R.string.bets_closed),
                    style = MaterialTheme.typography.headlineSmall.copy(
                        color = MaterialTheme.colorScheme.onSurface,
                        fontWeight = FontWeight.Bold
                    )
                )
                Spacer(Modifier.height(6.dp))
                // Three dots are appended to the resource text in code, so they show after the
                // description in every language.
                Text(
                    text = stringResource(id = R.string.bets_closed_desc) + "...",
                    style = MaterialTheme.typography.bodyMedium.copy(
                        color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.8f)
                    )
                )
            }
        }
    }
}
