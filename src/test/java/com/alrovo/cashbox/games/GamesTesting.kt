/*
 * Helpers for the games package tests: a lazy API client, text waits that match substrings, a FAB
 * tap, and placeSlip. placeSlip finds the receipt a tap stored by comparing the newest receipt id
 * before and after the tap, then reads that receipt's bet names back from the server.
 */
package com.alrovo.cashbox.games

import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import com.alrovo.cashbox.MainActivity
import com.alrovo.cashbox.R
import com.alrovo.cashbox.http.api.CashierApi
import com.alrovo.cashbox.testing.TestBackend
import kotlinx.coroutines.runBlocking
import java.util.Date

/** The app's own client; made on first use, after TestBackend has set the server address. */
internal val api by lazy { CashierApi() }

/** MainActivity sets its content only once the stored language is read; until then nothing shows. */
internal fun ComposeTestRule.shows(text: String) =
    runCatching { onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty() }.getOrDefault(false)

internal fun ComposeTestRule.waitFor(text: String) = waitUntil(timeoutMillis = 10_000) { shows(text) }

internal fun ComposeTestRule.click(text: String) = onNodeWithText(text).performClick()

/** Opens the bet slip with the round action button under the screen. */
internal fun ComposeTestRule.openSlip() = onNode(hasContentDescription("")).performClick()

/** Places the slip's bets and returns the bet names of the receipt the server stored. */
internal fun ComposeTestRule.placeSlip(scenario: ActivityScenario<MainActivity>): List<String> {
    fun newest() = runBlocking {
        // The newest receipt of the last hour (3,600,000 ms), compared by numeric id; null when
        // there is none.
        api.fetchReceipts(Date(System.currentTimeMillis() - 3_600_000), Date()).maxByOrNull { it.id.toLong() }?.id
    }
    val before = newest()
    var place = ""
    scenario.onActivity { place = it.getString(R.string.place_bet_action) }
    click(place)
    // A different newest id means the server has stored the new receipt.
    waitUntil(10_000) { newest() != before }
    // The bet names come back in the order the server returns them.
    return runBlocking { api.fetchReceiptBets(newest()!!).map { it.betName } }
}
