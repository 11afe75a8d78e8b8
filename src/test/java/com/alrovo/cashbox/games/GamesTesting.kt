package com.alrovo.cashbox.games

import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.test.core.app.ActivityScenario
import com.alrovo.cashbox.MainActivity
import com.alrovo.cashbox.testing.TestBackend

internal fun ComposeTestRule.shows(text: String) =
    onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty()

internal fun ComposeTestRule.waitFor(text: String) = waitUntil(timeoutMillis = 10_000) { shows(text) }

/** Signs in, opens MainActivity and taps the game on the home list, as a cashier does. */
internal fun openGame(rule: ComposeTestRule, name: String): ActivityScenario<MainActivity> {
    TestBackend.signIn()
    val scenario = ActivityScenario.launch(MainActivity::class.java)
    rule.waitFor(name)
    rule.onNode(hasScrollAction()).performScrollToNode(hasText(name))
    rule.onNodeWithText(name).performClick()
    rule.waitFor("Resultados")
    return scenario
}
