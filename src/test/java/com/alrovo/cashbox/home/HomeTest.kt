/*
 * Drives MainActivity's home screen under Robolectric against TestBackend, and checks it against
 * what CashierApi fetches from the same server. The ComposeTestRule helpers here are shared with
 * ResultsTest in this package. shows checks for a text, waitFor blocks until it appears, scrollTo
 * brings a lazy item into composition, and top reads its position so that order can be compared.
 * The tests sign in before they launch anything. The pin test then closes and relaunches the
 * activity to check that the pin outlives it.
 */
package com.alrovo.cashbox.home

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.alrovo.cashbox.AuthActivity
import com.alrovo.cashbox.MainActivity
import com.alrovo.cashbox.R
import com.alrovo.cashbox.http.api.CashierApi
import com.alrovo.cashbox.testing.TestBackend
import com.alrovo.cashbox.utils.MoneyFormatter
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** MainActivity sets its content only once the stored language is read; until then nothing shows. */
internal fun ComposeTestRule.shows(text: String) =
    runCatching { onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty() }.getOrDefault(false)

/**
 * Polls for up to ten seconds, and waitUntil throws on timeout, so a text that never shows fails
 * the test here.
 */
internal fun ComposeTestRule.waitFor(text: String) = waitUntil(timeoutMillis = 10_000) { shows(text) }

/**
 * Assumes a single scrollable node on screen. performScrollToNode scrolls until a child with
 * exactly this text is composed, so games that start off screen can then be found.
 */
internal fun ComposeTestRule.scrollTo(text: String) = onNode(hasScrollAction()).performScrollToNode(hasText(text))

/**
 * The top edge is in root coordinates, so a smaller value means higher on screen. It throws if the
 * text is absent or matches more than one node.
 */
internal fun ComposeTestRule.top(text: String) = onNodeWithText(text).fetchSemanticsNode().boundsInRoot.top

/**
 * The fixed 411 by 891 dp screen keeps layout, and so which games need scrolling, the same in
 * every run.
 */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h891dp")
class HomeTest {
    /**
     * An empty rule sets no content of its own; it finds the composition of whichever activity
     * TestBackend.launch starts.
     */
    @get:Rule
    val rule = createEmptyComposeRule()

    /**
     * Matches the pin or unpin button of one game. The description is read from the live
     * activity's resources, and the ancestor check ties the button to that game's row rather than
     * another row's button.
     */
    private fun pinOf(game: String, res: Int, scenario: ActivityScenario<MainActivity>): SemanticsMatcher {
        var label = ""
        // onActivity runs the block before returning, so label is set by the time the matcher is
        // built.
        scenario.onActivity { label = it.getString(res) }
        return hasContentDescription(label) and hasAnyAncestor(hasText(game))
    }

    @Test
    fun listsGamesWithBalancePinsOpensAndLogsOut() {
        // The session has to exist before both the CashierApi calls and the launch.
        TestBackend.signIn()
        val api = CashierApi()
        // The expected games and balance come from the same server through the app's own client,
        // so nothing here is hard-coded.
        val all = runBlocking { api.fetchGames() }
        val balance = runBlocking { api.fetchBalance() }.balanceNum
        var scenario = TestBackend.launch(MainActivity::class.java)

        // The server's games, the user and the balance.
        rule.waitFor("Keno")
        rule.waitFor("cajero1")
        // Formatted by MoneyFormatter.formatCurrencyFull, so the expectation follows the app's own
        // currency format.
        rule.waitFor(MoneyFormatter.formatCurrencyFull(balance))
        // scrollTo throws if a game is never found, so this checks that every fetched game is
        // listed.
        all.forEach { rule.scrollTo(it.displayName) }

        // Pinning the last game in name order moves it first, and it stays pinned in a new activity.
        rule.scrollTo("Ruleta Animalitos")
        rule.onNode(pinOf("Ruleta Animalitos", R.string.pin, scenario)).performClick()
        // Retried as a whole because the new order lands after the click. Each attempt scrolls
        // both rows into composition before comparing tops, and any throw counts as not yet.
        rule.waitUntil(10_000) {
            runCatching { rule.scrollTo("Keno"); rule.scrollTo("Ruleta Animalitos"); rule.top("Ruleta Animalitos") < rule.top("Keno") }.getOrDefault(false)
        }
        // Relaunching shows the pin is kept beyond the first activity instance.
        scenario.close()
        scenario = TestBackend.launch(MainActivity::class.java)
        rule.waitFor("Keno")
        assertTrue(rule.top("Ruleta Animalitos") < rule.top("Keno"))
        // On the relaunched screen the same button now carries the unpin label.
        rule.onNode(pinOf("Ruleta Animalitos", R.string.unpin, scenario)).performClick()
        // Either outcome satisfies the wait: the game drops out of the composed rows, or it sits
        // below Keno again.
        rule.waitUntil(10_000) { !rule.shows("Ruleta Animalitos") || rule.top("Keno") < rule.top("Ruleta Animalitos") }

        // Tapping a game opens its screen, whose bottom bar leads to its results.
        rule.scrollTo("Minimalitos 13")
        rule.onNodeWithText("Minimalitos 13").performClick()
        rule.waitFor("Resultados")
        // Going back from the game's screen returns to the home list.
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        rule.waitFor("Keno")

        // Logout (the only unlabelled button) goes back to sign-in and ends MainActivity.
        lateinit var activity: MainActivity
        scenario.onActivity { activity = it }
        // Matches nodes with neither text nor a content description. Together with hasClickAction
        // it must single out exactly one node, or onNode throws.
        val unlabelled = SemanticsMatcher("unlabelled") {
            SemanticsProperties.Text !in it.config && SemanticsProperties.ContentDescription !in it.config
        }
        rule.onNode(hasClickAction() and unlabelled).performClick()
        // The activity finishes asynchronously after the click, so the intent is read only once
        // isFinishing is true.
        rule.waitUntil(10_000) { activity.isFinishing }
        // nextStartedActivity is the intent Robolectric recorded for this activity, and its
        // component must name AuthActivity.
        assertEquals(AuthActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
    }

    @Test
    fun aBalanceThatFailsToLoadShowsItsError() {
        TestBackend.signIn()
        // The getBalance endpoint answers 404 for the calls made inside this block.
        TestBackend.failing("cashier/getBalance", 404) {
            TestBackend.launch(MainActivity::class.java)
            // The client error's message stands where the balance would.
            rule.waitFor("404")
        }
    }
}
