/*
 * Keno tests for game 11: numbers are picked in 20-number range tabs and confirmed, then the slip
 * row, its multiplier and the stored bet name are checked. Expected multipliers are fetched from
 * the server, so the tests follow whatever odds it gives.
 */
package com.alrovo.cashbox.games

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.alrovo.cashbox.testing.openGame
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h891dp")
class KenoTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    /**
     * The server's multiplier for one bet key in game 11; getValue fails if the key is missing.
     */
    private fun multiplier(key: String) = runBlocking { api.fetchKenoMultipliers(11) }.getValue(key)

    @Test
    fun threePicksMakeOneKeno3Bet() {
        val scenario = rule.openGame(11, "Keno")
        rule.click("3")
        rule.click("41–60")
        rule.click("41")
        rule.click("61–80")
        rule.click("77")
        rule.click("Conferma")

        rule.openSlip()
        // The slip lists the picks joined by ";".
        rule.waitFor("3;41;77")
        rule.waitFor("X${multiplier("keno3")}")
        // The bet name is keno3 followed by the three picks.
        assertEquals(listOf("keno3_3_41_77"), rule.placeSlip(scenario))
    }

    @Test
    fun eleventhPickIsNotTakenAndExtrasCarryTheirMultiplier() {
        rule.openGame(11, "Keno")
        rule.click("61–80")
        (61..71).forEach { rule.click("$it") }
        rule.click("Conferma")
        rule.click("Additional")
        rule.click("Evens")

        rule.openSlip()
        rule.waitFor((61..70).joinToString(";"))
        // 71 is not on the slip, so the row ends at 70.
        assertFalse(rule.shows("70;71"))
        rule.waitFor("X${multiplier("keno10")}")
        rule.waitFor("– evens")
        rule.waitFor("X${multiplier("evens")}")
    }
}
