package com.alrovo.cashbox.receipts

import androidx.activity.ComponentActivity
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.ViewModelProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.alrovo.cashbox.R
import com.alrovo.cashbox.feature.receipts.presentation.ReceiptViewModel
import com.alrovo.cashbox.feature.receipts.screens.ScannedReceipt
import com.alrovo.cashbox.testing.TestBackend
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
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
@Config(qualifiers = "w411dp-h891dp")
class ReceiptSheetTest {
    @get:Rule
    val rule = createAndroidComposeRule<ComponentActivity>()

    private fun text(res: Int) = rule.activity.getString(res)

    private fun open(id: String) {
        rule.setContent { ScannedReceipt(id) }
        rule.waitFor("#$id")
    }

    @Before
    fun signIn() {
        TestBackend.signIn()
        TestBackend.server.drawNow("4")
    }

    @Test
    fun winningReceiptIsPaidOutOnce() {
        // One of the thirteen numbers always comes out.
        val id = placeReceipt(4, "r13_", *Array(13) { "$it" })
        TestBackend.server.drawNow("4")
        val before = runBlocking { api.fetchBalance().balanceNum }
        open(id)

        rule.onNodeWithText(text(R.string.payout)).performClick()
        rule.waitFor(text(R.string.paid))
        assertFalse(rule.shows(text(R.string.payout)))
        val receipt = runBlocking { api.fetchReceipt(id) }
        assertEquals("paid", receipt.status)
        assertEquals(12.0, receipt.sumPayout!!, 0.001)
        assertEquals(before - 12.0, runBlocking { api.fetchBalance().balanceNum }, 0.001)
    }

    @Test
    fun notPlayedReceiptIsCancelledBeforeItsDraw() {
        val id = placeReceipt(4, "r13_", "7")
        open(id)

        rule.onNodeWithText(text(R.string.cancel)).performClick()
        rule.waitFor(text(R.string.rejected))
        assertEquals("rejected", runBlocking { api.fetchReceipt(id).status })
    }

    @OptIn(ExperimentalCoroutinesApi::class)
    @Test
    fun reprintPrintsTheTicketAndRepeatPlacesTheSameBets() {
        val id = placeReceipt(4, "r13_", "1-6", "red")
        open(id)
        val model = ViewModelProvider(rule.activity, ReceiptViewModel.factory(api))[ReceiptViewModel::class.java]
        val printed = CoroutineScope(Dispatchers.Unconfined).async { model.printJobs.first() }

        rule.onNodeWithText(text(R.string.print)).performClick()
        rule.waitUntil(10_000) { printed.isCompleted }
        assertTrue(printed.getCompleted().contains(">$id<"))

        rule.onNodeWithText(text(R.string.repeat)).performClick()
        var copy: String? = null
        rule.waitUntil(10_000) {
            copy = rule.onAllNodes(hasText("#", substring = true)).fetchSemanticsNodes()
                .mapNotNull { it.config.getOrNull(SemanticsProperties.Text)?.singleOrNull()?.text }
                .firstOrNull { it.matches(Regex("#\\d+")) && it != "#$id" }?.drop(1)
            copy != null
        }
        val bets = { rid: String -> runBlocking { api.fetchReceiptBets(rid).map { it.betValue } } }
        assertEquals(bets(id), bets(copy!!))
    }
}
