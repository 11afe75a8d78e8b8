package com.alrovo.cashbox.game

import android.content.ComponentName
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.alrovo.cashbox.GameRoute
import com.alrovo.cashbox.http.serialization.GameType
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class UnsupportedGameTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    @Test
    fun aTypeWithoutAScreenShowsTheTypeAndGoesBack() {
        val app = RuntimeEnvironment.getApplication()
        // Robolectric reads the activities from the packaged manifest, which has no plain host.
        shadowOf(app.packageManager).addActivityIfNotPresent(ComponentName(app, ComponentActivity::class.java))
        var back = false
        // AppNav hands GameRoute the type of the route; PICK has no game screen.
        ActivityScenario.launch(ComponentActivity::class.java).onActivity {
            it.setContent { GameRoute(gameId = 12, gameName = "Pick 3 - 5 min", type = GameType.PICK, onBack = { back = true }) }
        }
        rule.onNodeWithText("PICK", substring = true).assertExists()
        // Its only action is the back button.
        rule.onNode(hasClickAction()).performClick()
        assertTrue(back)
    }
}
