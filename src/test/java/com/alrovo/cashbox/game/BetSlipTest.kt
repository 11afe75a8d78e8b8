package com.alrovo.cashbox.game

import android.print.PrintDocumentAdapter
import android.print.PrintManager
import android.content.Context
import android.webkit.WebView
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.printToString
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.alrovo.cashbox.MainActivity
import com.alrovo.cashbox.testing.TestBackend
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowWebView

@Implements(WebView::class)
class PrintingWebView : ShadowWebView() {
    init { performSuccessfulPageLoadClientCallbacks() }

    @Implementation
    fun createPrintDocumentAdapter(name: String): PrintDocumentAdapter? {
        printed += lastLoadDataWithBaseURL.data
        return null
    }

    companion object { val printed = mutableListOf<String>() }
}

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h891dp", shadows = [PrintingWebView::class])
class BetSlipTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    @Test
    fun explore() {
        org.robolectric.shadows.ShadowLog.stream = System.out
        TestBackend.signIn()
        TestBackend.server.drawNow("2")
        val scenario = ActivityScenario.launch(MainActivity::class.java)
        rule.waitUntil(10_000) { rule.onAllNodes(hasText("Keno")).fetchSemanticsNodes().isNotEmpty() }
        rule.onNode(hasScrollAction()).performScrollToNode(hasText("Ruleta Americana 00"))
        rule.onNodeWithText("Ruleta Americana 00").performClick()
        rule.waitUntil(10_000) { rule.onAllNodes(hasText("17")).fetchSemanticsNodes().isNotEmpty() }
        println("T0 " + System.currentTimeMillis())
        rule.onNodeWithText("17").performClick()
        rule.onNodeWithText("7").performClick()
        val fab = SemanticsMatcher.keyIsDefined(SemanticsActions.OnLongClick)
        rule.onNode(fab).performClick()
        rule.waitForIdle()
        rule.onAllNodes(isRoot()).fetchSemanticsNodes().indices.forEach { println(rule.onAllNodes(isRoot())[it].printToString()) }
        scenario.onActivity { val pm = it.getSystemService(Context.PRINT_SERVICE) as PrintManager; println("PM $pm ${runCatching { pm.printJobs }}") }
    }
}
