/*
 * Checks that a game on the home list whose type has no screen in the app opens a placeholder
 * naming that type, and that going back returns to the list. The user is signed in through
 * TestBackend before MainActivity launches, so the app opens straight on the home list.
 */
package com.alrovo.cashbox.game

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.alrovo.cashbox.MainActivity
import com.alrovo.cashbox.testing.TestBackend
import com.alrovo.cashbox.testing.tapGame
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class UnsupportedGameTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    @Test
    fun aListedGameWithoutAScreenShowsItsTypeAndGoesBack() {
        TestBackend.signIn()
        TestBackend.launch(MainActivity::class.java)
        // The home lists the PICK game for its animalitos alias; the app has no screen for PICK.
        rule.tapGame("Pick 3")
        rule.waitFor("Type: PICK")
        // The back arrow is found by its content description.
        rule.onNodeWithContentDescription("Назад").performClick()
        rule.waitFor("Pick 3")
        // The placeholder is gone once the list shows again.
        rule.onNodeWithText("Type: PICK").assertDoesNotExist()
    }
}
