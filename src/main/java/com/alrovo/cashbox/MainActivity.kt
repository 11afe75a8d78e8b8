/*
 * Hosts the app's Compose UI: the activity reads the stored language, applies it as the locale,
 * and only then sets the content, so every screen is built in that language. AppNav defines the
 * navigation graph, which has a games home, a general report, receipts, last events and a per-game
 * route. Screens move between these routes by navigating to paths built by Routes and go back by
 * popping the stack. GameRoute maps the GameType and kind that come from the game route to the
 * matching game screen, with a placeholder for any other type. Immersive mode is reapplied when
 * the content first composes, on resume, and whenever the window regains focus.
 */
package com.alrovo.cashbox

import android.content.Intent
import android.os.Bundle
import androidx.activity.SystemBarStyle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.runtime.LaunchedEffect
import androidx.lifecycle.lifecycleScope
import com.alrovo.cashbox.ui.theme.CashboxTheme
import com.alrovo.cashbox.utils.SettingsStore
import com.alrovo.cashbox.utils.enableImmersiveMode
import com.alrovo.cashbox.utils.setAppLocale
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.launch
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import com.alrovo.cashbox.config.Routes
import com.alrovo.cashbox.feature.events.screens.LastEventsRoute
import com.alrovo.cashbox.feature.game.keno.screens.KenoScreen
import com.alrovo.cashbox.feature.game.lotto100.screens.Lotto100Screen
import com.alrovo.cashbox.feature.game.lotto100.screens.Lotto100V3Screen
import com.alrovo.cashbox.feature.game.race.screens.RaceScreen
import com.alrovo.cashbox.feature.games.presentation.PinnedGamesStore
import com.alrovo.cashbox.feature.games.ui.HomeRoute
import com.alrovo.cashbox.feature.receipts.screens.ReceiptsRoute
import com.alrovo.cashbox.feature.report.screens.GeneralReportRoute
import com.alrovo.cashbox.http.api.CashierApi
import com.alrovo.cashbox.http.serialization.GameType

class MainActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        // Edge-to-edge is set up before super.onCreate, with a transparent navigation bar in both
        // the light and the dark case.
        enableEdgeToEdge(
            navigationBarStyle = SystemBarStyle.auto(
                android.graphics.Color.TRANSPARENT,
                android.graphics.Color.TRANSPARENT
            )
        )
        super.onCreate(savedInstanceState)
        setTheme(androidx.appcompat.R.style.Theme_AppCompat_NoActionBar)

        val settingsStore = SettingsStore(this)
        // setContent runs inside this coroutine after the language has been read, so nothing is
        // drawn until the locale is applied.
        lifecycleScope.launch {
            // Only the first emitted value is taken; if the flow emits null or completes empty,
            // "es" is used and written back, so a stored language exists from then on.
            val lang = settingsStore.languageFlow.firstOrNull() ?: "es"
            settingsStore.setLanguage(lang)
            setAppLocale(lang)
            setContent {
                // Keyed on Unit, this effect runs once when the content first enters composition,
                // not on every recomposition.
                LaunchedEffect(Unit) {
                    enableImmersiveMode(this@MainActivity)
                }
                CashboxTheme {
                    // Exiting starts AuthActivity and finishes this activity, so pressing back
                    // from there does not return here.
                    AppNav(
                        onExit = {
                            val intent = Intent(this@MainActivity, AuthActivity::class.java)
                            startActivity(intent)
                            finish()
                        }
                    )
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        enableImmersiveMode(this)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Focus comes back, for example, after a dialog or the system shade closes, so immersive
        // mode is reapplied each time it does.
        if (hasFocus) enableImmersiveMode(this)
    }
}

@Composable
fun AppNav(onExit: () -> Unit = {}) {
    // The same CashierApi and PinnedGamesStore created here are passed to every route in this
    // graph; the store uses the application context rather than the activity.
    val nav = rememberNavController()
    val api = CashierApi()
    val store = PinnedGamesStore(LocalContext.current.applicationContext)

    // Going forward, the new screen slides in from the right while the old one leaves to the left;
    // popping reverses both directions, and every slide is combined with a fade.
    NavHost(
        navController = nav,
        startDestination = "games",
        enterTransition = {
            slideInHorizontally(
                initialOffsetX = { fullWidth -> fullWidth }
            ) + fadeIn()
        },
        exitTransition = {
            slideOutHorizontally(
                targetOffsetX = { fullWidth -> -fullWidth }
            ) + fadeOut()
        },
        popEnterTransition = {
            slideInHorizontally(
                initialOffsetX = { fullWidth -> -fullWidth }
            ) + fadeIn()
        },
        popExitTransition = {
            slideOutHorizontally(
                targetOffsetX = { fullWidth -> fullWidth }
            ) + fadeOut()
        }
    ) {
        composable("games") {
            HomeRoute(
                api = api,
                pinnedStore = store,
                onGameClick = { item ->
                    nav.navigate(Routes.game(item.id, item.gameType, item.name, item.gameKind))
                },
                onCashbox = {
                    nav.navigate("report")
                },
                onReceipts = {
                    nav.navigate(Routes.receiptByGame("all"))
                },
                onExit = onExit
            )
        }

        // Reporte general (como “cashbox” general)
        composable("report") {
            GeneralReportRoute(
                api = api,
                onBack = { nav.popBackStack() }
            )
        }

        // Recibos por juego
        composable(
            route = "receipts/{gameName}",
            arguments = listOf(
                navArgument("gameName") { type = NavType.StringType }
            )
        ) { backStackEntry ->
            val gameName = backStackEntry.arguments!!.getString("gameName")
            ReceiptsRoute(
                api = api,
                gameName = gameName,
                onBack = { nav.popBackStack() }
            )
        }

        composable(
            "last_events/{gameId}/{gameName}",
            arguments = listOf(
                navArgument("gameId"){ type = NavType.StringType },
                navArgument("gameName"){ type = NavType.StringType }
            )
        ) { backStackEntry ->
            val gameId = backStackEntry.arguments!!.getString("gameId")!!
            // Both arguments are force-unwrapped, so this route expects a gameId and a gameName to
            // be present in the path.
            val rawName = backStackEntry.arguments!!.getString("gameName")!!

            // Mapa específico por nombre
            val nameMapping = mapOf(
                "Mi Suerte Mix" to "lotto100v3"
            )

            // A name found in the map is replaced, so "Mi Suerte Mix" reaches LastEventsRoute as
            // "lotto100v3"; any other name passes through unchanged.
            val effectiveName = nameMapping[rawName] ?: rawName

            LastEventsRoute(
                gameId = gameId,
                gameName = effectiveName,
                api = api,
                onBack = { nav.popBackStack() }
            )
        }

        // Juego por ruta (id/name/type/kind)
        composable(
            route = "game/{id}/{name}/{type}/{kind}",
            arguments = listOf(
                navArgument("id") { type = NavType.IntType },
                navArgument("name") { type = NavType.StringType },
                navArgument("type") { type = NavType.StringType },
                navArgument("kind") { type = NavType.StringType; nullable = true }
            )
        ) { backStackEntry ->
            val gameId = backStackEntry.arguments!!.getInt("id")
            // A missing name falls back to "UNKNOWN" and a missing type falls back to the name of
            // GameType.UNKNOWN.
            val gameName = backStackEntry.arguments!!.getString("name") ?: "UNKNOWN"
            val typeName = backStackEntry.arguments!!.getString("type") ?: GameType.UNKNOWN.name
            // valueOf is case-sensitive and throws for any string that matches no constant;
            // runCatching turns that into GameType.UNKNOWN, which GameRoute sends to the
            // placeholder screen.
            val gameType = runCatching { GameType.valueOf(typeName) }.getOrDefault(GameType.UNKNOWN)
            // kind is whatever the caller put in the route; a null game_kind is written as "null",
            // which the nullable StringType reads back as null.
            val kind = backStackEntry.arguments!!.getString("kind")

            // The receipts and events callbacks navigate using this route's own name and id, with
            // the id converted back to a string for the events path.
            GameRoute(
                gameId = gameId,
                gameName = gameName,
                kind = kind,
                type = gameType,
                onBack = { nav.popBackStack() },
                onReceiptsClick = {
                    nav.navigate(Routes.receiptByGame(gameName))
                },
                onEventsClick = {
                    nav.navigate(Routes.events(gameId.toString(), gameName))
                }
            )
        }
    }
}

@Composable
fun GameRoute(
    gameId: Int,
    gameName: String,
    kind: String? = null,
    type: GameType,
    onBack: () -> Unit,
    onReceiptsClick: () -> Unit = {},
    onEventsClick: () -> Unit = {}
) {
    // GameRoute creates its own CashierApi instead of receiving the one built in AppNav.
    val api = CashierApi()

    when (type) {
        GameType.ROULETTE13 -> {
            // Only the exact kind "withtwozeros" gives the double-zero layout; a null kind or any
            // other value gives a single zero.
            val isDoubleZero = (kind == "withtwozeros")

            com.alrovo.cashbox.feature.game.roulette13.screens.Roulette13Screen(
                api = api,
                gameId = gameId,
                gameName = gameName,
                onBack = onBack,
                isDoubleZero = isDoubleZero,
                onReceiptsClick = onReceiptsClick,
                onEventsClick = onEventsClick
            )
        }

        GameType.LOTTO100 -> {
            Lotto100Screen(
                api = api,
                gameId = gameId,
                gameName = gameName,
                onBack = onBack,
                onReceiptsClick = onReceiptsClick,
                onEventsClick = onEventsClick
            )
        }

        // LOTOX reuses the Lotto100 screen, passing its own alias and a maximum number of 50.
        GameType.LOTOX -> {
            Lotto100Screen(
                api = api,
                gameId = gameId,
                alias = "lotto-x-c5_",
                maxNumber = 50,
                gameName = gameName,
                onBack = onBack,
                onReceiptsClick = onReceiptsClick,
                onEventsClick = onEventsClick
            )
        }

        GameType.LOTTO100V3 -> {
            Lotto100V3Screen(
                api = api,
                gameId = gameId,
                gameName = gameName,
                onBack = onBack,
                onReceiptsClick = onReceiptsClick,
                onEventsClick = onEventsClick
            )
        }

        GameType.ROULETTE -> {
            // The skin is picked by a case-insensitive substring match on the name, so any name
            // containing "animalitos", such as "Ruleta ANIMALITOS", gets ANIMALITOS and every
            // other name gets DEFAULT.
            val skin = if (gameName.contains("animalitos", ignoreCase = true)) {
                com.alrovo.cashbox.feature.game.roulette13.ui.Skin.ANIMALITOS
            } else {
                com.alrovo.cashbox.feature.game.roulette13.ui.Skin.DEFAULT
            }

            com.alrovo.cashbox.feature.game.roulette.screens.RouletteScreen(
                api = api,
                gameId = gameId,
                skin = skin,
                gameName = gameName,
                onBack = onBack,
                isDoubleZero = (kind == "withtwozeros"),
                onReceiptsClick = onReceiptsClick,
                onEventsClick = onEventsClick
            )
        }

        // RACE6 passes no items, so it depends on RaceScreen's default, while RACE7 and RACE8
        // set theirs explicitly.
        GameType.RACE6 -> {
            RaceScreen(
                api = api,
                gameId = gameId,
                gameName = gameName,
                onBack = onBack,
                onReceiptsClick = onReceiptsClick,
                onEventsClick = onEventsClick
            )
        }

        GameType.RACE8 -> {
            RaceScreen(
                api = api,
                gameId = gameId,
                gameName = gameName,
                items = 8,
                onBack = onBack,
                onReceiptsClick = onReceiptsClick,
                onEventsClick = onEventsClick
            )
        }

        GameType.RACE7 -> {
            RaceScreen(
                api = api,
                gameId = gameId,
                gameName = gameName,
                items = 7,
                onBack = onBack,
                onReceiptsClick = onReceiptsClick,
                onEventsClick = onEventsClick
            )
        }

        GameType.KENO -> {
            KenoScreen(
                api = api,
                gameId = gameId,
                gameName = gameName,
                onBack = onBack,
                onReceiptsClick = onReceiptsClick,
                onEventsClick = onEventsClick
            )
        }

        else -> {
            // The else branch catches UNKNOWN and every other GameType that has no branch of its
            // own above.
            UnsupportedGameScreen(type, onBack)
        }
    }
}


@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun UnsupportedGameScreen(type: GameType, onBack: () -> Unit) {
    // Placeholder for unsupported types, showing only a back button and the raw type name, for
    // example "Type: UNKNOWN".
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Игра") },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.Filled.ArrowBack, contentDescription = "Назад")
                    }
                }
            )
        }
    ) { pad ->
        Column(
            modifier = Modifier
                .padding(pad)
                .padding(16.dp)
                .fillMaxSize(),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text("Type: ${type.name}")
            Text("Экран в разработке")
        }
    }
}
