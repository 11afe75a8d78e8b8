/*
 * Starts TestBackend, launches AuthActivity, waits for the sign-in button to become usable, then
 * draws the activity's decor view into a bitmap and writes it as a PNG. The compose rule is
 * created empty because ActivityScenario launches the activity, not the rule.
 */
package com.alrovo.cashbox

import android.app.Application
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.alrovo.cashbox.testing.TestBackend
import com.alrovo.cashbox.utils.withLocales
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode

/**
 * The app's start as its user starts it, for a person to look at (see README): the replacement
 * server from stubs/ on loopback, AuthActivity launched under Robolectric against it, and a PNG
 * of what the screen shows once the sign-in form is up, saved as target/start-screen.png.
 * Not part of the test run; started with `mvn -B test -Dtest=StartApp`.
 */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @get:Rule val compose = createEmptyComposeRule()

    @Test
    fun start() {
        TestBackend.start()
        val app: Application = ApplicationProvider.getApplicationContext()
        ActivityScenario.launch(AuthActivity::class.java).use {
            // Polls for up to 15 s for an enabled, clickable node whose text is sign_in as
            // resolved through withLocales("es"). A query that throws counts as no match, so the
            // wait goes on.
            compose.waitUntil(15_000) {
                runCatching {
                    compose.onAllNodes(hasText(app.withLocales("es").getString(R.string.sign_in)) and hasClickAction() and isEnabled())
                        .fetchSemanticsNodes()
                }.getOrDefault(emptyList()).isNotEmpty()
            }
            compose.waitForIdle()
            lateinit var screen: Bitmap
            it.onActivity { activity ->
                val view = activity.window.decorView
                // The bitmap takes the decor view's laid-out size, and native graphics mode lets
                // draw produce real pixels.
                screen = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
                view.draw(Canvas(screen))
            }
            File("target").mkdirs()
            // PNG is lossless, so the quality value of 100 has no effect.
            File("target/start-screen.png").outputStream().use { screen.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
    }
}
