package com.alrovo.cashbox.game

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.alrovo.cashbox.GameRoute
import com.alrovo.cashbox.http.serialization.GameType
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class UnsupportedGameTest {
    @get:Rule
    val rule = createComposeRule()

    @Test
    fun aTypeWithoutAScreenShowsTheTypeAndGoesBack() {
        var back = false
        // AppNav hands GameRoute the type of the route; PICK has no game screen.
        rule.setContent { GameRoute(gameId = 12, gameName = "Pick 3 - 5 min", type = GameType.PICK, onBack = { back = true }) }
        rule.onNodeWithText("PICK", substring = true).assertExists()
        // Its only action is the back button.
        rule.onNode(hasClickAction()).performClick()
        assertTrue(back)
    }
}
