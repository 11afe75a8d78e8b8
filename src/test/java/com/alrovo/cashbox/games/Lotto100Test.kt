/*
 * Lotto 100 family tests: a counter with −1 and +1 buttons and a keypad picks a two-digit number,
 * Select or Añadir puts it on the slip, and placeSlip returns the bet names the server stored.
 * They cover the limits of the counter in game 5, the Loto X maximum of 50 in game 6, and the Palé
 * bet of game 7 with the multiplier the server gives.
 */
package com.alrovo.cashbox.games

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.alrovo.cashbox.testing.openGame
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h891dp")
class Lotto100Test {
    @get:Rule
    val rule = createEmptyComposeRule()

    /** Types a number on the keypad that a tap on a counter's display opens. */
    private fun keypad(display: String, vararg keys: String) {
        // The first node showing the display text is tapped to open the keypad, and OK closes it.
        rule.onAllNodesWithText(display)[0].performClick()
        keys.forEach { rule.click(it) }
        rule.click("OK")
    }

    private fun displays(number: String) = rule.onNodeWithText(number).assertExists()

    @Test
    fun keypadNumberGoesOnTheSlipAndIsPlaced() {
        val scenario = rule.openGame(5, "Lotto 100")
        // The counter stops at 0 and at 99 instead of wrapping.
        rule.click("- 1")
        // Tapping −1 at 00 leaves it at 00.
        displays("00")
        keypad("00", "9", "9")
        rule.click("+ 1")
        // After 99 is typed, +1 leaves it at 99.
        displays("99")

        // 7 is shown as 07 with a leading zero, and the bet name keeps that zero.
        keypad("99", "0", "7")
        rule.click("Select")
        rule.openSlip()
        rule.waitFor("– 07")
        assertTrue(rule.shows("X80"))
        assertEquals(listOf("lotto100_07"), rule.placeSlip(scenario))
    }

    @Test
    fun lotoxNumbersStopAtFiftyAndCarryItsAlias() {
        val scenario = rule.openGame(6, "Loto X")
        keypad("00", "6", "0")
        // Typing 60 gives 50, and +1 does not go past it.
        displays("50")
        rule.click("+ 1")
        displays("50")
        rule.click("Select")
        rule.openSlip()
        rule.waitFor("– 50")
        assertEquals(listOf("lotto-x-c5_50"), rule.placeSlip(scenario))
    }

    @Test
    fun v3PaleTakesTheServersMultiplier() {
        val scenario = rule.openGame(7, "Lotto 100 V3")
        val pale = runBlocking { api.fetchLotto100Multipliers(7) }.getValue("pale")
        rule.click("Palé")
        // The Palé takes two numbers, 12 then 34, entered one keypad at a time.
        keypad("00", "1", "2")
        keypad("00", "3", "4")
        rule.click("Añadir")
        rule.openSlip()
        rule.waitFor("Pale (12, 34)")
        assertTrue(rule.shows("X$pale"))
        // The bet name joins the alias with both numbers.
        assertEquals(listOf("l100v3-pale_12_34"), rule.placeSlip(scenario))
    }
}
