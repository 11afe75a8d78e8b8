/*
 * Covers the receipts list in two forms: the all-games list reached from home, and one game's list
 * reached from that game's screen. One receipt is placed on game 4 and one on game 1, and the
 * tests check which list shows which. They also check that a swipe left cancels a receipt in place
 * and that a tap opens its sheet. The last test makes the list endpoint fail and checks that its
 * error text shows.
 */
package com.alrovo.cashbox.receipts

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeLeft
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.alrovo.cashbox.MainActivity
import com.alrovo.cashbox.R
import com.alrovo.cashbox.testing.TestBackend
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h891dp")
class ReceiptsListTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    @Test
    fun listsTodaysReceiptsByGameCancelsOneAndOpensIt() {
        TestBackend.signIn()
        // A draw first gives game 4 events to bet on.
        TestBackend.server.drawNow("4")
        val mine = placeReceipt(4, "r13_", "7")
        // A receipt on another game, used to tell the per-game list apart from the all-games list.
        val other = placeReceipt(1, "", "red")
        val scenario = TestBackend.launch(MainActivity::class.java)
        // Reads string resources from the running activity, so labels follow its language.
        val text = { res: Int -> var s = ""; scenario.onActivity { s = it.getString(res) }; s }
        val rejected = text(R.string.rejected)

        // Every game's receipts
        rule.waitFor("Comprobantes")
        rule.onNodeWithText("Comprobantes").performClick()
        rule.waitFor("#$mine")
        assertTrue(rule.shows("#$other"))

        // One game's receipts, from its screen
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        rule.waitFor("Minimalitos 13")
        rule.onNodeWithText("Minimalitos 13").performClick()
        rule.waitFor("Comprobantes")
        rule.onNodeWithText("Comprobantes").performClick()
        rule.waitFor("#$mine")
        assertFalse(rule.shows("#$other"))

        // A swipe left cancels; the list keeps its game.
        rule.onNode(hasClickAction() and hasText("#$mine")).performTouchInput { swipeLeft() }
        // One card must carry both the id and the rejected label, which shows it was updated in
        // place.
        rule.waitUntil(10_000) { rule.onAllNodes(hasText("#$mine") and hasText(rejected)).fetchSemanticsNodes().isNotEmpty() }
        // The per-game filter still holds after the cancel.
        assertFalse(rule.shows("#$other"))
        // The server agrees that the receipt is rejected.
        assertEquals("rejected", runBlocking { api.fetchReceipt(mine).status })

        // A tap opens the receipt's sheet.
        rule.onNode(hasClickAction() and hasText("#$mine")).performClick()
        rule.waitFor(text(R.string.accepted_by))
    }

    @Test
    fun aListThatFailsToLoadShowsItsError() {
        TestBackend.signIn()
        TestBackend.failing("cashier/getAllReceipts", 404) {
            TestBackend.launch(MainActivity::class.java)
            rule.waitFor("Comprobantes")
            rule.onNodeWithText("Comprobantes").performClick()
            // The client error's message stands in place of the spinner.
            rule.waitUntil(10_000) { rule.onAllNodes(hasText("404", substring = true)).fetchSemanticsNodes().isNotEmpty() }
        }
    }
}
