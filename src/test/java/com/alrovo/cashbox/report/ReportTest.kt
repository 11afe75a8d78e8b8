/*
 * Tests the cashier report screen, reached through the home screen's my-cashier entry, and its
 * view model against TestBackend. RenderlessWebView makes WebView printing work under Robolectric,
 * so sharing produces a file whose text is the loaded HTML. playTwoAndPayOne sets up known totals
 * and openReport launches the app and navigates to the report. shownKpis and waitForKpis compare
 * the text after each KPI title with amounts computed from the server's DailyReport through
 * MoneyFormatter. The last test drives ReportViewModel on its own through failing endpoints.
 */
package com.alrovo.cashbox.report

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.CancellationSignal
import android.os.ParcelFileDescriptor
import android.print.PageRange
import android.print.PrintAttributes
import android.print.PrintDocumentAdapter
import android.print.PrintDocumentInfo
import android.webkit.WebView
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.alrovo.cashbox.MainActivity
import com.alrovo.cashbox.R
import com.alrovo.cashbox.feature.betting.presentation.BetWithValue
import com.alrovo.cashbox.feature.game.roulette13.screens.BetMode
import com.alrovo.cashbox.feature.report.presentation.ReportViewModel
import com.alrovo.cashbox.feature.report.presentation.defaultTodayRange
import com.alrovo.cashbox.http.api.CashierApi
import com.alrovo.cashbox.http.serialization.DailyReport
import com.alrovo.cashbox.testing.TestBackend
import com.alrovo.cashbox.utils.MoneyFormatter
import java.io.File
import java.io.FileOutputStream
import java.util.Date
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowWebView

/**
 * Robolectric's WebView has no engine: it never finishes a load by itself and its
 * createPrintDocumentAdapter answers null. This shadow finishes each load at once and stands in
 * for the renderer by writing the loaded page into the print output.
 */
@Implements(WebView::class)
class RenderlessWebView : ShadowWebView() {
    /**
     * Runs as each shadow is created, so every WebView in these tests finishes its loads.
     */
    init { performSuccessfulPageLoadClientCallbacks() }

    @Implementation
    fun createPrintDocumentAdapter(name: String): PrintDocumentAdapter = object : PrintDocumentAdapter() {
        // Reports layout as done, with a document named after the print job and the layout marked
        // as changed.
        override fun onLayout(old: PrintAttributes?, new: PrintAttributes?, cancel: CancellationSignal?, callback: LayoutResultCallback, extras: Bundle?) =
            callback.onLayoutFinished(PrintDocumentInfo.Builder(name).build(), true)

        override fun onWrite(pages: Array<out PageRange>, out: ParcelFileDescriptor, cancel: CancellationSignal?, callback: WriteResultCallback) {
            // Writes the HTML last given to loadDataWithBaseURL, so the output file holds the
            // page's text.
            FileOutputStream(out.fileDescriptor).write(lastLoadDataWithBaseURL.data.toByteArray())
            // Reports every requested page as written.
            callback.onWriteFinished(pages)
        }
    }
}

/**
 * shownKpis does not scroll, so the 1600 dp tall screen is what keeps every KPI row composed.
 */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h1600dp", shadows = [RenderlessWebView::class])
class ReportTest {
    @get:Rule
    val rule = createEmptyComposeRule()
    private val api = CashierApi()

    /** Two receipts on every number of Minimalitos 13, so both win; the first one is paid. */
    private fun playTwoAndPayOne() = runBlocking {
        // A first draw gives game 4 events to bet on.
        TestBackend.server.drawNow("4")
        val event = api.fetchEvents(4).minBy { it.publicId.toInt() }
        // Thirteen bets of 1.0 make each receipt 13.00, so two receipts bring 26.00 in, and each
        // pays 12.00 when it wins.
        val bets = (0..12).map { BetWithValue("$it", 12, 1.0, BetMode.Numbers) }
        val ids = List(2) { api.makeReceipt(4, api.fetchBillInfo().bill, bets, event.publicId, event.id).receipt!! }
        // This draw settles both receipts.
        TestBackend.server.drawNow("4")
        // Only the first receipt is paid, so the second one's 12.00 stays pending.
        assertTrue(api.payout(ids[0]).result)
    }

    @Before
    fun signIn() = TestBackend.signIn()

    private fun openReport(): ActivityScenario<MainActivity> {
        val scenario = TestBackend.launch(MainActivity::class.java)
        val cashier = text(scenario, R.string.my_cashier)
        // Uses this file's shows, which treats an activity that has not composed yet as not
        // showing.
        rule.waitUntil(10_000) { shows(hasText(cashier)) }
        rule.onNodeWithText(cashier).performClick()
        return scenario
    }

    /** False also while MainActivity has not set its content yet. */
    private fun shows(m: SemanticsMatcher) = runCatching { rule.onAllNodes(m).fetchSemanticsNodes().isNotEmpty() }.getOrDefault(false)

    private fun text(scenario: ActivityScenario<MainActivity>, id: Int): String {
        var s = ""
        scenario.onActivity { s = it.getString(id) }
        return s
    }

    /** Each KPI title with the amount shown right after it, in screen order. */
    private fun shownKpis(titles: List<String>): Map<String, String> {
        // Reads every text node of the unmerged tree in traversal order, joining multi-part text
        // with commas.
        val texts = rule.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text), useUnmergedTree = true)
            .fetchSemanticsNodes().map { it.config[SemanticsProperties.Text].joinToString() }
        // A title's value is the text that follows it, or empty when the title is the last text.
        return titles.associateWith { texts.getOrNull(texts.indexOf(it) + 1).orEmpty() }
    }

    private fun waitForKpis(titles: List<String>, r: DailyReport) {
        // Gross is income minus paid, and net also subtracts pending. For example, 26.00 in, 12.00
        // out and 12.00 pending give a gross of 14.00 and a net of 2.00.
        val expected = listOf(r.sumInAll, r.sumOutAll, r.sumPayoutAllPend, r.sumInAll - r.sumOutAll,
            r.sumInAll - r.sumOutAll - r.sumPayoutAllPend).map { MoneyFormatter.formatCurrencyFull(it) }
        val want = titles.zip(expected).toMap()
        // Waits until every title shows its expected amount.
        rule.waitUntil(10_000) { shownKpis(titles) == want }
    }

    @Test
    fun todaysTotalsAreTheServersAndYesterdayIsEmpty() {
        playTwoAndPayOne()
        val scenario = openReport()
        val titles = listOf(R.string.total_income, R.string.total_paid, R.string.pending_payment,
            R.string.gross_total, R.string.net_total).map { text(scenario, it) }
        val today = defaultTodayRange()
        // single() requires the server to return exactly one report for today's range.
        val report = runBlocking { api.getDailyReport(Date(today.startMs!!), Date(today.endMs!!)) }.single()
        // These are lower bounds, not exact values, because the server may hold other receipts
        // from today. The bounds themselves come from playTwoAndPayOne.
        assertTrue(report.sumOutAll >= 12.0 && report.sumPayoutAllPend >= 12.0 && report.sumInAll >= 26.0)
        waitForKpis(titles, report)

        rule.onNodeWithText(text(scenario, R.string.yesterday)).performClick()
        // The yesterday range must show the formatted values of a default DailyReport.
        waitForKpis(titles, DailyReport())
    }

    @Test
    fun shareWritesThePdfAndOffersItThroughTheFileProvider() {
        val scenario = openReport()
        val net = text(scenario, R.string.net_total)
        // The share button is clicked only once it is enabled.
        val share = hasText(text(scenario, R.string.share_pdf)) and isEnabled()
        rule.waitUntil(10_000) { shows(share) }
        rule.onNode(share).performClick()

        var chooser: Intent? = null
        // The chooser starts after the PDF is written, so the test polls Robolectric's record of
        // started activities.
        rule.waitUntil(10_000) { scenario.onActivity { chooser = shadowOf(it).nextStartedActivity }; chooser != null }
        assertEquals(Intent.ACTION_CHOOSER, chooser!!.action)
        // The wrapped ACTION_SEND intent.
        val send = chooser!!.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("application/pdf", send.type)
        // The receiving app needs read permission on the provider URI.
        assertTrue(send.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        val uri = send.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        var pdfs = emptyList<File>()
        scenario.onActivity {
            assertEquals("${it.packageName}.fileprovider", uri.authority)
            // The shared file is found by the URI's last path segment inside cache/shared_pdfs.
            pdfs = File(it.cacheDir, "shared_pdfs").listFiles()!!.filter { f -> f.name == uri.lastPathSegment }
        }
        assertEquals(1, pdfs.size)
        // Because RenderlessWebView writes the HTML, the file's text contains the net-total title.
        assertTrue(pdfs[0].readText().contains(net))
    }

    /** The screen's view model: a refused (404) or failed (500) fetch ends loading with an error and keeps its range. */
    @Test
    fun aFailedFetchEndsLoadingWithAnErrorAndKeepsTheRange() {
        // Built directly, and its first load has to finish before the date range is captured.
        val vm = ReportViewModel(api)
        TestBackend.idleUntil { !vm.state.value.isLoading }
        val range = vm.state.value.dateRange
        for (status in listOf(404, 500)) {
            // For each status in turn, refresh while the endpoint fails, then wait for loading to
            // end.
            TestBackend.failing("getDailyData", status) {
                vm.refresh()
                TestBackend.idleUntil { !vm.state.value.isLoading }
            }
            assertNotNull(vm.state.value.error)
            // The date range survives each failure.
            assertEquals(range, vm.state.value.dateRange)
        }
        vm.refresh()
        TestBackend.idleUntil { !vm.state.value.isLoading }
        // A successful refresh clears the earlier error.
        assertNull(vm.state.value.error)
    }
}
