/*
 * RACE8 tests for game 10: runners are tapped in each position column, combinations are confirmed,
 * and the slip's multipliers are checked against the odds the server gives for the current draw.
 * The exacta test also compares the bet names the server stored through placeSlip.
 */
package com.alrovo.cashbox.games

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onChildren
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onParent
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.alrovo.cashbox.testing.openGame
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h891dp")
class RaceTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    /** Opens RACE8 and returns the odds the server gives for its current draw. */
    private fun openRace8() = rule.openGame(10, "Race8 Horses") to runBlocking {
        // The current draw is the event with the smallest numeric publicId, and its odds are
        // fetched by that event's id.
        api.fetchRaceBets(api.fetchEvents(10).minBy { it.publicId.toInt() }.id)
    }

    /** Taps runner n of the pictures that follow the title (a column's title or the last slot chip). */
    private fun tapRunner(title: String, n: Int) {
        val row = rule.onNodeWithText(title, substring = true).onParent().onChildren()
        val at = row.fetchSemanticsNodes().indexOfFirst { node ->
            node.config.getOrNull(SemanticsProperties.Text)?.any { it.text.startsWith(title) } == true
        }
        // The title node sits at index at, so at + n is the n-th picture after it; for example,
        // tapRunner("1ST", 3) taps runner 3.
        row[at + n].performClick()
    }

    @Test
    fun exactaAndReverseTakeTheServersOdds() {
        val (scenario, odds) = openRace8()
        tapRunner("1ST", 3)
        tapRunner("2ND", 5)
        rule.click("Confirm")
        // Reverse on a single pick adds both orders with every other runner.
        tapRunner("1ST", 3)
        rule.click("Reverse")

        rule.openSlip()
        rule.waitFor("Exacta (3, 5)")
        rule.waitFor("X${odds.exactaBets.getValue("p3").getValue("p5").toDouble()}")
        // For runner 3 and each of the seven other runners, both orders, 14 bets, are listed after
        // exacta_3_5.
        val reversed = (1..8).filter { it != 3 }.flatMap { listOf("exacta_3_$it", "exacta_${it}_3") }
        assertEquals(listOf("exacta_3_5") + reversed, rule.placeSlip(scenario))
    }

    @Test
    fun trifectaFromRunnerEightTakesTheServersOdds() {
        val odds = openRace8().second
        // In Multy3 the runner tapped after the last slot chip goes into the current position; the
        // 2ND and 3RD chips move on to the next one.
        rule.click("Multy3")
        tapRunner("3RD", 8)
        rule.click("2ND: —")
        tapRunner("3RD", 2)
        rule.click("3RD: —")
        tapRunner("3RD", 5)
        rule.click("Confirm")

        rule.openSlip()
        rule.waitFor("Trifecta (8, 2, 5)")
        // The table for runner 8 in first place gives the 8, 2, 5 odds under p2 and then p5.
        rule.waitFor("X${odds.trifectaBets8!!.getValue("p2").getValue("p5").toDouble()}")
    }
}
