/*
 * Shared helpers for the receipts tests: a single CashierApi client, placing receipts directly on
 * the server, and text checks for the compose rule.
 */
package com.alrovo.cashbox.receipts

import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import com.alrovo.cashbox.feature.betting.presentation.BetWithValue
import com.alrovo.cashbox.feature.game.roulette13.screens.BetMode
import com.alrovo.cashbox.http.api.CashierApi
import kotlinx.coroutines.runBlocking

/**
 * Created once and shared by every test in this package.
 */
internal val api = CashierApi()

/** Places, through the app's own client, a receipt of 1.00 on each label in the game's next draw. */
internal fun placeReceipt(gameId: Int, alias: String, vararg labels: String): String = runBlocking {
    // The event with the smallest numeric publicId is taken as the next draw. A publicId that is
    // not an Int throws, and so does an empty event list.
    val event = api.fetchEvents(gameId).minBy { it.publicId.toInt() }
    val bets = labels.map { BetWithValue(it, 1, 1.0, BetMode.Numbers) }
    // The !! makes a reply that carries no receipt id fail right here.
    api.makeReceipt(gameId, api.fetchBillInfo().bill, bets, event.publicId, event.id, alias).receipt!!
}

/**
 * Matches exact text only. It throws while nothing is composed yet, which is why waitFor wraps it.
 */
internal fun ComposeTestRule.shows(text: String) = onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

/** Also waits for the first composition: MainActivity sets its content once its language is read. */
internal fun ComposeTestRule.waitFor(text: String) =
    waitUntil(timeoutMillis = 10_000) { runCatching { shows(text) }.getOrDefault(false) }
