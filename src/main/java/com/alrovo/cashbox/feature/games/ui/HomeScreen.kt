package com.alrovo.cashbox.feature.games.ui

import android.app.Activity
import android.content.Intent
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.BottomAppBar
import androidx.compose.material3.Button
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.alrovo.cashbox.AuthActivity
import com.alrovo.cashbox.R
import com.alrovo.cashbox.feature.games.presentation.GamesViewModel
import com.alrovo.cashbox.feature.games.presentation.PinnedGamesStore
import com.alrovo.cashbox.feature.games.presentation.UserViewModel
import com.alrovo.cashbox.http.api.CashierApi
import com.alrovo.cashbox.http.serialization.Game
import com.alrovo.cashbox.utils.MoneyFormatter
import java.util.Calendar

/**
 * Route of the home screen: builds the games and user view models and leaves for the auth screen
 * when either of them reports an auth error.
 */
@Composable
fun HomeRoute(
    api: CashierApi,
    pinnedStore: PinnedGamesStore,
    onGameClick: (Game) -> Unit,
    onCashbox: () -> Unit,
    onReceipts: () -> Unit,
    onExit: () -> Unit
) {
    val gamesVm: GamesViewModel = viewModel(factory = GamesViewModel.factory(api, pinnedStore))
    val userVm: UserViewModel = viewModel(factory = UserViewModel.factory(api))
    val games by gamesVm.state
    val user by userVm.state

    val ctx = LocalContext.current
    // Same redirect as the other screens: the host is finished so going back does not return here.
    LaunchedEffect(games.isAuthError, user.isAuthError) {
        if (games.isAuthError || user.isAuthError) {
            ctx.startActivity(Intent(ctx, AuthActivity::class.java))
            (ctx as? Activity)?.finish()
        }
    }

    HomeScreen(
        user,
        games,
        {
            userVm.refresh()
            gamesVm.refresh()
        },
        onGameClick,
        { game -> gamesVm.togglePinned(game.id) },
        onCashbox,
        onReceipts,
        onExit
    )
}

/**
 * Greeting, user and balance on top, then the games (pinned first, as the view model sorts them).
 * The bottom bar opens the cash report and the receipts of every game.
 */
@Composable
fun HomeScreen(
    userState: UserViewModel.State,
    gamesState: GamesViewModel.State,
    onRefresh: () -> Unit,
    onGameClick: (Game) -> Unit,
    onTogglePin: (Game) -> Unit,
    onCashbox: () -> Unit,
    onReceipts: () -> Unit,
    onExit: () -> Unit
) {
    Scaffold(
        topBar = {
            TopAppBar(
                title = ComposableSingletonsHomeScreen.topBarTitle,
                actions = {
                    IconButton(onClick = onExit, content = ComposableSingletonsHomeScreen.logoutIcon)
                }
            )
        },
        bottomBar = {
            BottomAppBar(containerColor = MaterialTheme.colorScheme.surface) {
                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceEvenly) {
                    TextButton(onClick = onCashbox) { Text(stringResource(R.string.my_cashier)) }
                    TextButton(onClick = onReceipts) { Text("Comprobantes") }
                }
            }
        }
    ) { pad ->
        LazyColumn(
            modifier = Modifier
                .padding(pad)
                .fillMaxSize()
                .padding(horizontal = 16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            item {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Column(modifier = Modifier.weight(1f)) {
                        Text("${stringResource(greetingRes())}, ${userState.username}")
                        Text(
                            text = userState.error ?: MoneyFormatter.formatCurrencyFull(userState.balance),
                            style = MaterialTheme.typography.headlineSmall,
                            fontWeight = FontWeight.Bold
                        )
                    }
                    IconButton(onClick = onRefresh, content = ComposableSingletonsHomeScreen.refreshIcon)
                }
            }
            item(content = ComposableSingletonsHomeScreen.spacerItem)
            item {
                Text(stringResource(R.string.games_title), style = MaterialTheme.typography.titleMedium)
            }
            if (gamesState.isLoading && gamesState.items.isEmpty()) {
                item(content = ComposableSingletonsHomeScreen.loadingItem)
            }
            // A 4xx keeps the games already shown, so the error sits above them rather than
            // replacing them.
            gamesState.error?.let { error ->
                item {
                    Column(horizontalAlignment = Alignment.CenterHorizontally, modifier = Modifier.fillMaxWidth()) {
                        Text(stringResource(R.string.err_load_games), color = MaterialTheme.colorScheme.error)
                        Text(error, style = MaterialTheme.typography.bodySmall)
                        Button(onClick = onRefresh, content = ComposableSingletonsHomeScreen.retryLabel)
                    }
                }
            }
            items(gamesState.items) { game ->
                GameListItem(
                    game = game,
                    isSelected = game.id in gamesState.pinnedIds,
                    onClick = { onGameClick(game) },
                    onToggle = { onTogglePin(game) }
                )
            }
        }
    }
}

/** Greeting for the hour of the day on the device clock. */
private fun greetingRes(): Int = when (Calendar.getInstance().get(Calendar.HOUR_OF_DAY)) {
    in 5..11 -> R.string.greeting_morning
    in 12..18 -> R.string.greeting_afternoon
    in 19..22 -> R.string.greeting_evening
    else -> R.string.greeting_night
}

@Preview
@Composable
fun HomeScreenPreview() {
    ComposableSingletonsHomeScreen.homeScreenPreview()
}
