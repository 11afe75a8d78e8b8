package com.alrovo.cashbox.games

import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.printToString
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h891dp")
class RaceTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    @Test
    fun explore() {
        rule.openGame("Race8 Horses")
        println(rule.onAllNodes(isRoot())[0].printToString())
        rule.click("Multy3")
        rule.waitForIdle()
        println(rule.onAllNodes(isRoot())[0].printToString())
    }
}
