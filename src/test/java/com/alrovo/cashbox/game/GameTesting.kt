/*
 * Shared helpers for the game package tests: a WebView shadow that captures printed pages, a lazy
 * API client for the test server, and Compose helpers that wait for text, tap the FAB and type a
 * slip amount. The tests sign in and open a game elsewhere, drive the screen with these helpers,
 * and then read the placed bets back from the server through receiptBets. printed is static and
 * shared by every test that uses the shadow, so each test class clears it before its tests run.
 */
package com.alrovo.cashbox.game

import android.os.Bundle
import android.os.CancellationSignal
import android.os.ParcelFileDescriptor
import android.print.PageRange
import android.print.PrintAttributes
import android.print.PrintDocumentAdapter
import android.print.PrintDocumentInfo
import android.webkit.WebView
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import com.alrovo.cashbox.MainActivity
import com.alrovo.cashbox.http.api.CashierApi
import com.alrovo.cashbox.testing.TestBackend
import com.alrovo.cashbox.utils.MoneyFormatter
import kotlinx.coroutines.runBlocking
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowWebView

/**
 * Robolectric's WebView never finishes a load and has no print adapter. This one finishes each
 * load at once, so printHtml goes on to PrintManager, and its adapter keeps the page it prints.
 */
@Implements(WebView::class)
class PrintingWebView : ShadowWebView() {
    /**
     * Page-finished callbacks fire as soon as the shadow is built, so printHtml never waits on a
     * load that would not finish.
     */
    init { performSuccessfulPageLoadClientCallbacks() }

    @Implementation
    fun createPrintDocumentAdapter(name: String): PrintDocumentAdapter {
        // Records the HTML last passed to loadDataWithBaseURL; the tests search this text for
        // receipt-id.
        printed += lastLoadDataWithBaseURL.data
        return object : PrintDocumentAdapter() {
            /**
             * Reports a finished layout with changed set to true and plain document info, so that
             * the print job goes on to onWrite.
             */
            override fun onLayout(old: PrintAttributes?, new: PrintAttributes?, cancel: CancellationSignal?, callback: LayoutResultCallback, extras: Bundle?) =
                callback.onLayoutFinished(PrintDocumentInfo.Builder(name).build(), true)

            /**
             * Writes nothing and reports every requested page as written, which lets the print job
             * end.
             */
            override fun onWrite(pages: Array<out PageRange>, out: ParcelFileDescriptor, cancel: CancellationSignal?, callback: WriteResultCallback) = callback.onWriteFinished(pages)
        }
    }

    companion object { val printed = mutableListOf<String>() }
}

// Made on first use, once TestBackend has pointed the app at the replacement server.
internal val api by lazy { TestBackend.start(); CashierApi() }

// Before MainActivity's setContent there is no hierarchy to search, which counts as not shown.
internal fun ComposeTestRule.shows(matcher: SemanticsMatcher) =
    runCatching { onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty() }.getOrDefault(false)

/**
 * This overload matches the exact text only.
 */
internal fun ComposeTestRule.shows(text: String) = shows(hasText(text))

/**
 * Waits ten seconds by default; tests waiting on draw timing pass a longer limit.
 */
internal fun ComposeTestRule.waitFor(text: String, ms: Long = 10_000) = waitUntil(timeoutMillis = ms) { shows(text) }

internal fun money(v: Double) = MoneyFormatter.formatCurrencyFull(v)

/**
 * Reads the string through the activity on its main thread, so it is in the language the activity
 * shows.
 */
internal fun ActivityScenario<MainActivity>.text(id: Int): String {
    var s = ""
    onActivity { s = it.getString(id) }
    return s
}

/** The FAB: a tap opens the bet slip (a long press would open the scanner). */
internal fun ComposeTestRule.openSlip() = onNode(SemanticsMatcher.keyIsDefined(SemanticsActions.OnLongClick)).performClick()

/** Types the amount into the slip and confirms it with the keyboard's Done. */
internal fun ComposeTestRule.enterAmount(amount: String) = onNode(hasSetTextAction()).run {
    performTextReplacement(amount)
    // Done confirms the amount; only then does the slip split it between the bets.
    performImeAction()
}

/**
 * Maps each bet name to its amount; if two bets share a name, the last one wins.
 */
internal fun receiptBets(id: String) = runBlocking { api.fetchReceiptBets(id) }.associate { it.betName to it.betSum }
