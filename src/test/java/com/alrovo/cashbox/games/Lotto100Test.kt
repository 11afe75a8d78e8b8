package com.alrovo.cashbox.games

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.printToLog
import androidx.compose.ui.test.printToString
import androidx.compose.ui.test.isRoot
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h891dp")
class Lotto100Test {
    @get:Rule
    val rule = createEmptyComposeRule()

    @Test
    fun explore() {
        openGame(rule, "Lotto 100")
        rule.onAllNodes(isRoot()).fetchSemanticsNodes().size.let { println("ROOTS $it") }
        println(rule.onAllNodes(isRoot())[0].printToString())
    }
}
