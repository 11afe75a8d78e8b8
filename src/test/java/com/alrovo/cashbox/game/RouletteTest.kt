/*
 * Tests of two roulette variants, game 2 with 00 and game 4 with thirteen numbers, together with
 * the way GameViewModel reports a failed event load. The UI tests pick numbers and extras, open
 * the slip, check its rows by substring counts, and compare the bets the server stored with
 * place(). The last test skips the UI and runs the view model against server routes that
 * TestBackend makes fail.
 */
package com.alrovo.cashbox.game

import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.alrovo.cashbox.R
import com.alrovo.cashbox.feature.game.presentation.GameViewModel
import com.alrovo.cashbox.testing.TestBackend
import com.alrovo.cashbox.testing.openGame
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h891dp", shadows = [PrintingWebView::class])
class RouletteTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    @Before
    fun reset() = PrintingWebView.printed.clear()

    /**
     * Counts substring matches, so " X36" counts every row with that multiplier.
     */
    private fun count(text: String) = rule.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().size

    /** Places the slip and gives the bets of the printed receipt, as the server holds them. */
    private fun place(label: String): Map<String, Double> {
        rule.onNodeWithText(label).performClick()
        rule.waitUntil(10_000) { rule.waitForIdle(); PrintingWebView.printed.isNotEmpty() }
        // The id comes from the printed HTML; single() fails if more than one receipt was printed.
        return receiptBets(Regex("receipt-id\">(\\d+)<").find(PrintingWebView.printed.single())!!.groupValues[1])
    }

    @Test
    fun rouletteWithTwoZerosPutsNumbersAndExtrasOnTheSlip() {
        val scenario = rule.openGame(2, "Ruleta Americana 00")
        val numbers = scenario.text(R.string.numbers)
        rule.onNodeWithText("00").performClick()
        rule.onNodeWithText("17").performClick()
        rule.onNodeWithText(scenario.text(R.string.extra)).performClick()
        rule.onNodeWithText(scenario.text(R.string.red)).performClick()
        // Back to the numbers tab; requiring a click action keeps nodes with the same text but no
        // click action out of the match.
        rule.onNode(hasText(numbers) and hasClickAction()).performClick()
        // A second tap on a number takes it off the slip again.
        rule.onNodeWithText("17").performClick()

        rule.openSlip()
        rule.waitFor("– 00")
        assertTrue(rule.shows("– Red"))
        assertFalse(rule.shows("– 17"))
        // The straight 00 shows X36 and Red shows X2, one row each.
        assertEquals(1, count(" X36"))
        assertEquals(1, count(" X2"))
        // The amount (0.50 a bet for three, 1.50) stays divided between the two left.
        assertEquals(mapOf("00" to 0.75, "red" to 0.75), place(scenario.text(R.string.place_bet_action)))
    }

    @Test
    fun roulette13OffersTwelveNumbersAndZeroWithHalvesAndColours() {
        val scenario = rule.openGame(4, "Minimalitos 13")
        // The tiles are pictures: 1 to 12 in the grid, then 0 in its own row.
        val tiles = rule.onAllNodes(hasClickAction() and hasAnyAncestor(hasScrollToIndexAction()))
        assertEquals(13, tiles.fetchSemanticsNodes().size)
        // tiles[0] is 1 and tiles[12] is 0, which become r13_1 and r13_0 on the receipt.
        tiles[0].performClick()
        tiles[12].performClick()

        rule.onNodeWithText(scenario.text(R.string.extra)).performClick()
        rule.waitFor("7-12")
        listOf("1-6", scenario.text(R.string.red), scenario.text(R.string.black)).forEach { assertTrue(rule.shows(it)) }
        // This variant offers no odd, even or dozen extras.
        listOf(R.string.odd, R.string.even).forEach { assertFalse(rule.shows(scenario.text(it))) }
        assertFalse(rule.shows(hasText(scenario.text(R.string.dozen), substring = true)))
        rule.onNodeWithText("7-12").performClick()
        rule.onNodeWithText(scenario.text(R.string.black)).performClick()

        rule.openSlip()
        rule.waitFor("– half2")
        // The two straight numbers each show X12.
        rule.waitUntil(10_000) { count(" X12") == 2 }
        // Four bets at the default 0.50 each, under the r13_ prefix.
        assertEquals(
            mapOf("r13_1" to 0.5, "r13_0" to 0.5, "r13_half2" to 0.5, "r13_black" to 0.5),
            place(scenario.text(R.string.place_bet_action))
        )
    }

    @Test
    fun drawsThatFailToLoadEndTheLoadingWithTheError() {
        // The game screens show no error of their own, so this asks their view model.
        listOf(404, 500).forEach { status ->
            TestBackend.failing("game/getEvents", status) {
                // Each status gets a new view model, so no state is carried from the previous run.
                val vm = GameViewModel(api).apply { fetchEvents(2) }
                TestBackend.idleUntil { !vm.state.value.isEventsLoading }
                assertFalse(vm.state.value.isLoading)
                // The error message must carry the HTTP status code, such as 404 or 500.
                assertTrue(vm.state.value.error!!.contains("$status"))
            }
        }
    }
}
