/*
 * Holds the one StubServer a test JVM shares, along with the steps UI tests repeat: starting it,
 * launching one activity at a time, signing in through the real SignInViewModel, making calls
 * fail, and running Robolectric's main looper until a condition holds. The server starts, and
 * cashbox.server is set, in the object's initializer, so the first touch of TestBackend does both.
 * signIn and failing change server state only for one call and undo it in finally blocks. openGame
 * chains these steps with drawNow and tapGame, and then waits for the next draw's number on
 * screen.
 */
package com.alrovo.cashbox.testing

import android.app.Activity
import android.os.Looper
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.lifecycle.viewModelScope
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.alrovo.cashbox.MainActivity
import com.alrovo.cashbox.feature.auth.presentation.SignInViewModel
import com.alrovo.cashbox.http.api.CashierApi
import com.alrovo.cashbox.stubs.StubServer
import com.alrovo.cashbox.utils.SettingsStore
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.robolectric.Shadows.shadowOf

/**
 * The replacement server shared by all tests of this JVM: started on first use on a free loopback
 * port, with draws every 60 s (tests call server.drawNow(gameId) rather than wait; drawNow also
 * gives the game's next draw a whole interval, so call it before placing bets). It sets
 * "cashbox.server" to its address before any app code reads its server URLs.
 */
object TestBackend {
    /**
     * start() with no port binds port 0, so the system picks a free loopback port, which baseUrl
     * reads back.
     */
    val server: StubServer = StubServer(drawSeconds = 60).start().also {
        System.setProperty("cashbox.server", it.baseUrl)
    }

    /** Starts the server if it is not running yet. */
    fun start() {
        // Calling this runs the object's initializer if it has not run; the read itself does
        // nothing more.
        server
    }

    private var launched: ActivityScenario<*>? = null

    /**
     * Launches the activity as the app starts it. The one the previous test launched is closed
     * first, so a test never finds or taps another test's screens.
     */
    fun <A : Activity> launch(activity: Class<A>): ActivityScenario<A> {
        // A close that throws is ignored, so a scenario that is already gone cannot stop the next
        // launch.
        launched?.let { runCatching { it.close() } }
        return ActivityScenario.launch(activity).also { launched = it }
    }

    /**
     * Signs in StubServer.LOGIN/PASSWORD through the app's SignInViewModel, which stores the
     * session cookie, bet limits, session options and user as the sign-in screen does, so a test
     * can start at MainActivity. Call it on the test (main) thread. The server sends the bill's
     * options billGroups at this sign-in only.
     */
    fun signIn(vararg billGroups: String) {
        server.billGroups += billGroups
        // Clearing in finally keeps a failed sign-in from leaving options that later sign-ins
        // would send.
        try { submitSignIn() } finally { server.billGroups.clear() }
    }

    private fun submitSignIn() {
        val settings = SettingsStore(ApplicationProvider.getApplicationContext())
        // Read before the view model exists; null means no language is stored, and the wait below
        // then passes at once.
        val stored = runBlocking { settings.languageFlow.first() }
        val vm = SignInViewModel(settings = settings)
        val result = CompletableDeferred<SignInViewModel.Event>()
        // The collector starts before submit, so it is already waiting when the view model emits
        // its event.
        vm.viewModelScope.launch { result.complete(vm.events.first()) }
        // Lets the view model load the stored language first, so submit keeps it.
        idleUntil { stored == null || vm.state.value.language.code.equals(stored, ignoreCase = true) }
        vm.updateLogin(StubServer.LOGIN)
        vm.updatePassword(StubServer.PASSWORD)
        vm.submit()
        // The view model works on the main thread, which Robolectric advances only while the
        // looper idles, so a plain await here would never complete.
        idleUntil { result.isCompleted }
        val event = runBlocking { result.await() }
        check(event == SignInViewModel.Event.SubmitSuccess) { "Sign-in failed: $event" }
    }

    /** Runs block while the server answers call (the end of its path) with the HTTP status. */
    fun <T> failing(call: String, status: Int, block: () -> T): T {
        server.failing[call] = status
        // StubServer.handle matches the key against the end of each request path. Nesting two
        // calls for the same path is not undone step by step: the inner finally removes the
        // outer's status too.
        try { return block() } finally { server.failing.remove(call) }
    }

    /** Runs the main looper until condition holds, for at most 10 s. */
    fun idleUntil(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        // The condition is tested before each idle, so one that already holds returns without
        // running the looper. Otherwise each turn runs the due main-looper tasks and sleeps 10 ms
        // so server threads can answer, and after 10 s check throws "Timed out".
        while (!condition()) {
            check(System.currentTimeMillis() < deadline) { "Timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }
}

/** Taps the game's tile on the home list once the list holds it. */
fun ComposeTestRule.tapGame(name: String) {
    // performScrollToNode throws while the list lacks the item; runCatching turns that into false,
    // so waitUntil keeps polling for up to 10 s.
    waitUntil(10_000) { runCatching { onNode(hasScrollAction()).performScrollToNode(hasText(name)) }.isSuccess }
    onNodeWithText(name).performClick()
}

/**
 * Signs in (with the bill's options billGroups), opens MainActivity and taps the game's tile, as
 * the cashier does. The game's draw is made first, so its next one stays open for the whole test;
 * the game screen is ready once that draw shows.
 */
fun ComposeTestRule.openGame(gameId: Int, name: String, vararg billGroups: String): ActivityScenario<MainActivity> {
    TestBackend.signIn(*billGroups)
    TestBackend.server.drawNow("$gameId")
    val scenario = TestBackend.launch(MainActivity::class.java)
    tapGame(name)
    // The lowest public id among the events returned is the draw the screen must show. For
    // example, the first drawNow for a game settles 1001, leaving 1002 to 1006 open, so the screen
    // must show "#1002".
    val draw = runBlocking { CashierApi().fetchEvents(gameId) }.minOf { it.publicId.toInt() }
    // onAllNodes returns an empty list rather than failing when nothing matches, which suits a
    // repeated poll.
    waitUntil(10_000) { onAllNodes(hasText("#$draw")).fetchSemanticsNodes().isNotEmpty() }
    return scenario
}
