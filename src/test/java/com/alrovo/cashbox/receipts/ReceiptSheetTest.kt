/*
 * Exercises the receipt sheet, a dialog opened from the Comprobantes list, against TestBackend. It
 * covers payout, cancel, reprint and repeat, the QR and print-disabled session modes, and the view
 * model's error state. Before each test, signIn signs in and draws game 4. Each test then places
 * receipts with placeReceipt and opens one with open, which also binds text to that activity's
 * string resources. PrintedWebView records every HTML page loaded into any WebView in a companion
 * list that nothing here clears, so checks search it for the receipt's id rather than count pages.
 */
package com.alrovo.cashbox.receipts

import android.webkit.WebView
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.alrovo.cashbox.MainActivity
import com.alrovo.cashbox.R
import com.alrovo.cashbox.feature.receipts.presentation.ReceiptViewModel
import com.alrovo.cashbox.testing.TestBackend
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowWebView

/** Keeps the HTML every WebView is given: printHtml's WebView is where printing starts. */
@Implements(WebView::class)
class PrintedWebView : ShadowWebView() {
    @Implementation
    override fun loadDataWithBaseURL(baseUrl: String?, data: String?, mimeType: String?, encoding: String?, historyUrl: String?) {
        // Records the page before delegating, so the shadow keeps its own load state as well. Null
        // data is stored as an empty page.
        pages += data.orEmpty()
        super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl)
    }

    companion object {
        /**
         * One list shared by every WebView and every test in the run.
         */
        val pages = mutableListOf<String>()
    }
}

/** The sheet of one receipt, opened from today's receipts as the app does. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h891dp", shadows = [PrintedWebView::class])
class ReceiptSheetTest {
    @get:Rule
    val rule = createEmptyComposeRule()
    /**
     * Set by open, because the strings come from the launched activity, so it is only usable after
     * open.
     */
    private lateinit var text: (Int) -> String

    @Before
    fun signIn() {
        TestBackend.signIn()
        // A draw up front gives game 4 events that placeReceipt can bet on.
        TestBackend.server.drawNow("4")
    }

    /**
     * Goes from home to the receipts list, taps the card with this id, and waits for the sheet's
     * accepted-by label as the sign it has loaded.
     */
    private fun open(id: String) {
        val scenario = TestBackend.launch(MainActivity::class.java)
        text = { res -> var s = ""; scenario.onActivity { s = it.getString(res) }; s }
        rule.waitFor("Comprobantes")
        rule.onNodeWithText("Comprobantes").performClick()
        rule.waitFor("#$id")
        // hasClickAction picks the card itself rather than the plain text node inside it.
        rule.onNode(hasClickAction() and hasText("#$id")).performClick()
        rule.waitFor(text(R.string.accepted_by))
    }

    /** Through the button's click action: the sheet's focused drag handle shows a tooltip popup
     * under Robolectric, which would take a touch. */
    private fun press(label: Int) {
        rule.onNodeWithText(text(label)).performSemanticsAction(SemanticsActions.OnClick)
    }

    /**
     * Counts only matches inside the dialog, so the same text in the list behind it does not
     * count.
     */
    private fun inSheet(text: String) =
        rule.onAllNodes(hasText(text) and hasAnyAncestor(isDialog())).fetchSemanticsNodes().isNotEmpty()

    @Test
    fun winningReceiptIsPaidOutOnce() {
        // One of the thirteen numbers always comes out.
        val id = placeReceipt(4, "r13_", *Array(13) { "$it" })
        // This draw settles the receipt, so it becomes payable.
        TestBackend.server.drawNow("4")
        // Read after the draw and before the payout, so the change in balance is the payout alone.
        val before = runBlocking { api.fetchBalance().balanceNum }
        open(id)

        press(R.string.payout)
        rule.waitUntil(10_000) { inSheet(text(R.string.paid)) }
        // Once the receipt is paid, the payout button is gone from the screen.
        assertFalse(rule.shows(text(R.string.payout)))
        // The server records a 12.00 payout, and the cashier's balance drops by the same amount:
        // before minus 12.0.
        assertEquals(12.0, runBlocking { api.fetchReceipt(id).sumPayout!! }, 0.001)
        assertEquals(before - 12.0, runBlocking { api.fetchBalance().balanceNum }, 0.001)
    }

    @Test
    fun notPlayedReceiptIsCancelledBeforeItsDraw() {
        // The receipt is for a draw that has not happened yet, so it can still be cancelled.
        val id = placeReceipt(4, "r13_", "7")
        open(id)

        press(R.string.cancel)
        rule.waitUntil(10_000) { inSheet(text(R.string.rejected)) }
        assertEquals("rejected", runBlocking { api.fetchReceipt(id).status })
    }

    @Test
    fun reprintPrintsTheTicketAndRepeatPlacesTheSameBets() {
        // Two labels give a bet list whose order and contents can be compared with the copy's.
        val id = placeReceipt(4, "r13_", "1-6", "red")
        open(id)

        press(R.string.print)
        // Idling lets the main looper run the print job this condition waits for.
        rule.waitUntil(10_000) { rule.waitForIdle(); PrintedWebView.pages.any { ">$id<" in it } }

        press(R.string.repeat)
        // The copy's id is found on screen as the first text that is exactly # followed by digits
        // and is not the original. For example, #121 next to an original #120 gives 121.
        var copy: String? = null
        rule.waitUntil(10_000) {
            copy = rule.onAllNodes(hasText("#", substring = true)).fetchSemanticsNodes()
                .mapNotNull { it.config.getOrNull(SemanticsProperties.Text)?.singleOrNull()?.text }
                .firstOrNull { it.matches(Regex("#\\d+")) && it != "#$id" }?.drop(1)
            copy != null
        }
        // Compares betValue lists in server order, so equal lists mean the same bets in the same
        // order.
        val bets = { rid: String -> runBlocking { api.fetchReceiptBets(rid).map { it.betValue } } }
        assertEquals(bets(id), bets(copy!!))

        // The sheet shows the copy, and its buttons act on it.
        press(R.string.cancel)
        rule.waitUntil(10_000) { inSheet(text(R.string.rejected)) }
        assertEquals("rejected", runBlocking { api.fetchReceipt(copy!!).status })
        // The original stays not_played, so the cancel acted on the copy only.
        assertEquals("not_played", runBlocking { api.fetchReceipt(id).status })
    }

    /**
     * True once the labelled button is enabled again.
     */
    private fun ready(label: Int) = rule.onAllNodes(hasText(text(label)) and isEnabled()).fetchSemanticsNodes().isNotEmpty()

    @Test
    fun inQrModeRepeatShowsTheCopyAsAQrCodeAndFreesTheButton() {
        // Signs in with a session flag under which repeat shows a QR code.
        TestBackend.signIn("bill_gen_qr")
        open(placeReceipt(4, "r13_", "7"))

        press(R.string.repeat)
        // The QR image is found by its content description.
        rule.waitUntil(10_000) { rule.onAllNodes(hasContentDescription("https://tickets.example/", substring = true)).fetchSemanticsNodes().isNotEmpty() }
        // Nothing is printed, so no spinner stays on the button.
        rule.waitUntil(10_000) { ready(R.string.repeat) }
    }

    @Test
    fun withPrintingDisabledAPayoutLeavesNoSpinnerForTheNextReceipt() {
        // Signs in with a session in which printing is switched off.
        TestBackend.signIn("bill_disable_print_receipt")
        // Two winning receipts, both settled by the single draw that follows.
        val first = placeReceipt(4, "r13_", *Array(13) { "$it" })
        val second = placeReceipt(4, "r13_", *Array(13) { "$it" })
        TestBackend.server.drawNow("4")
        open(first)

        press(R.string.payout)
        rule.waitUntil(10_000) { inSheet(text(R.string.paid)) }
        // Switches the open sheet to the second receipt by tapping its card in the list behind the
        // sheet.
        rule.onNode(hasClickAction() and hasText("#$second")).performClick()
        rule.waitUntil(10_000) { inSheet("#$second") }
        // The payout button must be usable for the newly opened receipt.
        rule.waitUntil(10_000) { ready(R.string.payout) }
    }

    /** The sheet shows no error of its own, so this asks its view model. */
    @Test
    fun aMissingReceiptARefusedPayoutAndAFailedCancelEndInTheirError() {
        val id = placeReceipt(4, "r13_", "7")
        // Built directly, with no screen, so its state can be read.
        val vm = ReceiptViewModel(api)
        // Idles the main looper until error is set, then returns it.
        val error = { TestBackend.idleUntil { vm.state.value.error != null }; vm.state.value.error!! }
        TestBackend.failing("cashier/getReceipt", 404) {
            vm.fetch(id)
            assertTrue(error().contains("404"))
            // A failed fetch must also end loading.
            assertFalse(vm.state.value.isLoading)
        }

        // Not drawn yet, so the server answers the payout with a false result.
        vm.fetch(id)
        TestBackend.idleUntil { vm.state.value.data != null }
        vm.payout(id)
        // The server's false answer becomes this fixed message.
        assertEquals("Unable to payout", error())

        vm.fetch(id)
        TestBackend.idleUntil { vm.state.value.data != null }
        TestBackend.failing("cashier/cancelReceipt", 500) {
            vm.cancel(id)
            assertTrue(error().contains("500"))
        }
        // The failed cancel leaves the receipt unchanged on the server.
        assertEquals("not_played", runBlocking { api.fetchReceipt(id).status })
    }
}
