/*
 * Checks the results screen of game 4, which is reached from home through the game's own screen.
 * Two draws are made on TestBackend's server, and CashierApi reads back the last two events to
 * learn their tir numbers and results. The test then checks the list order, each card's result and
 * the search field. top, shows and waitFor come from the helpers in HomeTest in this package.
 */
package com.alrovo.cashbox.home

import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasParent
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.alrovo.cashbox.MainActivity
import com.alrovo.cashbox.http.api.CashierApi
import com.alrovo.cashbox.testing.TestBackend
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h891dp")
class ResultsTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    @Test
    fun listsLastDrawsNewestFirstAndSearchesOne() {
        TestBackend.signIn()
        // Two draws make sure at least two past events exist, so the two-element destructuring
        // below has both values.
        TestBackend.server.drawNow("4")
        TestBackend.server.drawNow("4")
        // Destructuring takes the first two events, and the first is taken as the newest that the
        // screen must put on top.
        val (newest, previous) = runBlocking { CashierApi().fetchLastEvents("4", cnt = 2) }
        TestBackend.launch(MainActivity::class.java)

        rule.waitFor("Minimalitos 13")
        rule.onNodeWithText("Minimalitos 13").performClick()
        rule.waitFor("Resultados")
        rule.onNodeWithText("Resultados").performClick()

        // Both draws, newest first, each card with its own result.
        rule.waitFor("#${newest.tir}")
        // A smaller top means higher on screen, so the newest card has to sit above the previous
        // one.
        assertTrue(rule.top("#${newest.tir}") < rule.top("#${previous.tir}"))
        listOf(newest, previous).forEach { e ->
            rule.onNode(hasText(e.result) and hasParent(hasAnyDescendant(hasText("#${e.tir}")))).assertExists()
        }

        // A search shows that draw alone; a draw that does not exist shows "Event not found".
        rule.onNode(hasSetTextAction()).performTextReplacement(previous.tir)
        rule.onNodeWithContentDescription("Search").performClick()
        // A matching search leaves only the searched draw on screen.
        rule.waitUntil(10_000) { !rule.shows("#${newest.tir}") && rule.shows("#${previous.tir}") }
        rule.onNode(hasSetTextAction()).performTextReplacement("999999")
        rule.onNodeWithContentDescription("Search").performClick()
        rule.waitFor("Event not found")
    }
}
