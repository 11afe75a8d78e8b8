/*
 * Compose tests of the bet slip on roulette game 1, run at a fixed screen size with
 * PrintingWebView standing in for WebView so that printed receipts can be read back. Each test
 * signs in and opens the game through openGame, taps numbers, opens the slip with the FAB and
 * types an amount. It then checks each row's share by counting texts such as the formatted amount
 * followed by " X36". Placed bets are compared with what the server stored, found through
 * receiptBets by the receipt id taken from the printed HTML or from the QR link.
 * PrintingWebView.printed is a static list, so it is cleared before each test.
 */
package com.alrovo.cashbox.game

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeLeft
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.alrovo.cashbox.R
import com.alrovo.cashbox.testing.TestBackend
import com.alrovo.cashbox.testing.openGame
import kotlinx.coroutines.runBlocking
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
class BetSlipTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    @Before
    fun reset() = PrintingWebView.printed.clear()

    @Test
    fun dividedSlipLosesRowsAndPlacesTheRestThenPrintsTheTicket() {
        val scenario = rule.openGame(1, "Ruleta")
        rule.onNodeWithText("7").performClick()
        rule.onNodeWithText("17").performClick()
        rule.onNodeWithText("8").performClick()
        rule.openSlip()

        // The slip divides the amount between its bets, in cents that add up to it; a left swipe
        // removes one, and the rest take the whole amount.
        rule.enterAmount("10")
        // Ten split over three bets: 3.34 + 3.33 + 3.33 = 10.00, so exactly one row carries the
        // extra cent.
        rule.waitUntil(10_000) { count("${money(3.34)} X36") == 1 && count("${money(3.33)} X36") == 2 }
        rule.onNodeWithText("– 7").performTouchInput { swipeLeft() }
        // Two bets are left, each showing 5.00.
        rule.waitUntil(10_000) { count("${money(5.0)} X36") == 2 }
        assertFalse(rule.shows("– 7"))
        // The row that now shows 17 removes 17.
        rule.onNodeWithText("– 17").performTouchInput { swipeLeft() }
        // Only 8 is left, and it takes the whole 10.00.
        rule.waitUntil(10_000) { count("${money(10.0)} X36") == 1 }

        rule.onNodeWithText(scenario.text(R.string.place_bet_action)).performClick()
        // Idling lets the main looper run the print job, which waits on it.
        rule.waitUntil(10_000) { rule.waitForIdle(); PrintingWebView.printed.isNotEmpty() }
        // The receipt id is read from the printed HTML; single() also fails if anything other than
        // one print happened.
        val id = Regex("receipt-id\">(\\d+)<").find(PrintingWebView.printed.single())!!.groupValues[1]
        // The server must hold bet 8 alone, at 10.0.
        assertEquals(mapOf("8" to 10.0), receiptBets(id))

        // Printing closes the slip, and it opens again empty.
        rule.waitUntil(10_000) { !rule.shows("– 8") }
        rule.openSlip()
        rule.waitFor(scenario.text(R.string.empty_bets))
    }

    @Test
    fun withTheQrBillGroupTheReceiptShowsAsAQrLinkInsteadOfPrinting() {
        // The option is read at sign-in, which openGame does; later sign-ins print again.
        val scenario = rule.openGame(1, "Ruleta", "bill_gen_qr")
        rule.onNodeWithText("36").performClick()
        rule.openSlip()
        rule.onNodeWithText(scenario.text(R.string.place_bet_action)).performClick()

        // The QR is found by its content description, which holds the receipt link.
        val qr = hasContentDescription("https://tickets.example/", substring = true)
        rule.waitUntil(10_000) { rule.shows(qr) }
        // The receipt id is the last path segment of that link.
        val id = rule.onNode(qr).fetchSemanticsNode().config[SemanticsProperties.ContentDescription].single().substringAfterLast('/')
        assertTrue(rule.shows("# $id"))
        // With no amount typed, the single bet goes in at 0.50.
        assertEquals(mapOf("36" to 0.5), receiptBets(id))
        assertTrue(PrintingWebView.printed.isEmpty())
    }

    @Test
    fun anAmountAboveTheLimitsIsCutToTheMaximumOfEachBetAndCannotBePlaced() {
        val scenario = rule.openGame(1, "Ruleta")
        rule.onNodeWithText("1").performClick()
        rule.onNodeWithText("2").performClick()
        rule.openSlip()
        // getBetsButtons allows 0.50 to 500 a bet: divided over two, 9999 becomes 1000, 500 each.
        rule.enterAmount("9999")
        // Each of the two bets is capped at 500, shown as two rows reading 500.00 X36.
        rule.waitUntil(10_000) { count("${money(500.0)} X36") == 2 }
        val place = rule.onNodeWithText(scenario.text(R.string.place_bet_action))
        // The field still reads 9999, so placing stays disabled; once 1000 is typed, exactly 500
        // for each bet, the button is enabled.
        place.assertIsNotEnabled()
        rule.enterAmount("1000")
        place.assertIsEnabled()
    }

    @Test
    fun theCountdownClosesBettingBeforeTheDrawAndReopensItForTheNext() {
        val server = TestBackend.server
        // Draws every 25 seconds instead of the 60 restored in finally, so that both the close and
        // the next draw fall within the waits below.
        server.drawSeconds = 25
        try {
            val scenario = rule.openGame(1, "Ruleta")
            val closed = scenario.text(R.string.bets_closed)
            // The current draw is the event with the smallest numeric publicId.
            val draw = runBlocking { api.fetchEvents(1) }.minOf { it.publicId.toInt() }
            rule.waitFor("#$draw")
            // Allows up to 30 seconds for betting to close before the draw.
            rule.waitFor(closed, 30_000)
            // At the draw the screen fetches the events again and betting reopens on the next one.
            rule.waitFor("#${draw + 1}", 15_000)
            assertFalse(rule.shows(closed))
        } finally {
            server.drawSeconds = 60
            // Restores the 60 second period and draws game "1" at once, so the shortened timing
            // ends with this test.
            server.drawNow("1")
        }
    }

    /**
     * Counts exact text matches; a count of 0 means the row is not shown.
     */
    private fun count(text: String) = rule.onAllNodes(hasText(text)).fetchSemanticsNodes().size
}
