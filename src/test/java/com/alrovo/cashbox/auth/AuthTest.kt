/*
 * Robolectric tests drive AuthActivity through Compose against TestBackend's replacement server,
 * covering the start-up update check, sign-in, field errors, the language choice and a self-update
 * install. Before each test the backend is started, the stored language is set to es, the stored
 * user is cleared and SessionStore is emptied, so every launch opens on the Spanish sign-in form.
 * Expected texts come from es(), which reads the Spanish resources, so text matchers see exactly
 * what the screen shows. Waits go through compose.waitUntil with a ten second limit, and until()
 * also idles the main looper so coroutines and broadcasts can move on.
 */
package com.alrovo.cashbox.auth

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.content.pm.PackageInstaller
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasProgressBarRangeInfo
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.alrovo.cashbox.AuthActivity
import com.alrovo.cashbox.MainActivity
import com.alrovo.cashbox.R
import com.alrovo.cashbox.feature.update.InstallResultReceiver
import com.alrovo.cashbox.feature.update.InstallUiState
import com.alrovo.cashbox.stubs.StubServer
import com.alrovo.cashbox.testing.TestBackend
import com.alrovo.cashbox.utils.SessionStore
import com.alrovo.cashbox.utils.SettingsStore
import com.alrovo.cashbox.utils.withLocales
import java.io.File
import java.security.MessageDigest
import kotlin.random.Random
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class AuthTest {
    /**
     * An empty rule starts no activity of its own; the tests launch activities through
     * TestBackend, and the rule finds whatever Compose content those activities set.
     */
    @get:Rule val compose = createEmptyComposeRule()
    private val app: Application = ApplicationProvider.getApplicationContext()
    /**
     * This is the store whose language and user flows AuthActivity reads on start, so the tests
     * change it directly to set up and check those values.
     */
    private val settings = SettingsStore(app)
    /**
     * Resolves a string from the Spanish resources whatever the device locale is; for example,
     * es(R.string.sign_in) gives the label the sign-in button shows under the stored es language.
     */
    private fun es(id: Int) = app.withLocales("es").getString(id)

    @Before
    fun setUp() {
        // The replacement server has to be running before any activity or store reads its address.
        TestBackend.start()
        // The stored language and user are written before any launch, because AuthActivity reads
        // them when it starts.
        runBlocking { settings.setLanguage("es"); settings.clearUser() }
        // SessionStore lives for the whole process, so options from an earlier test's sign-in
        // would otherwise still be set here.
        SessionStore.clear()
    }

    // Back to the app's first-start language for the tests that follow.
    @After
    fun tearDown() = runBlocking { settings.setLanguage("es") }

    /** Launches AuthActivity and waits until the update check is over and the form can be sent. */
    private fun launch(button: String = es(R.string.sign_in)): ActivityScenario<AuthActivity> =
        TestBackend.launch(AuthActivity::class.java).also { waitFor(button) }

    private fun ActivityScenario<AuthActivity>.activity(): Activity {
        lateinit var activity: Activity
        // onActivity runs its block before it returns, so the lateinit is always set by the time
        // it is read below.
        onActivity { activity = it }
        return activity
    }

    // AuthActivity sets its content once the stored language is read; before that nothing shows.
    private fun waitFor(button: String) = compose.waitUntil(10_000) {
        // Before setContent there is no hierarchy, and fetchSemanticsNodes then throws;
        // runCatching treats that as not yet shown. The button only counts when it is also
        // clickable and enabled, so a disabled form during the update check keeps the wait going.
        runCatching { compose.onAllNodes(hasText(button) and hasClickAction() and isEnabled()).fetchSemanticsNodes() }
            .getOrDefault(emptyList()).isNotEmpty()
    }

    /** Waits for a condition on app state; the main looper runs between checks. */
    private fun until(condition: () -> Boolean) = compose.waitUntil(10_000) { compose.waitForIdle(); condition() }

    /**
     * Matches the exact text only, and reports absence instead of throwing the way an assertion
     * would.
     */
    private fun shown(text: String) = compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()

    @Test
    fun startPassesUpdateCheckAndShowsSignInForm() {
        // launch() returns only after the sign-in button is enabled, which means the update check
        // has already ended.
        launch()
        compose.onNodeWithText(es(R.string.login)).assertExists()
        compose.onNodeWithText(es(R.string.password)).assertExists()
        // The check has to end without showing the update failure text.
        assertFalse(shown("Update failed"))
    }

    @Test
    fun signInOpensMainActivityAndStoresSessionOptions() {
        // Adding bill_gen_qr to the user's bill groups makes sign-in set
        // SessionStore.isGenerateQR. The server is shared by all tests, so the finally block
        // empties the list again.
        TestBackend.server.billGroups += "bill_gen_qr"
        try {
            val activity = launch().activity()
            compose.onNodeWithText(es(R.string.login)).performTextReplacement(StubServer.LOGIN)
            compose.onNodeWithText(es(R.string.password)).performTextReplacement(StubServer.PASSWORD)
            compose.onNodeWithText(es(R.string.sign_in)).performClick()
            // MainActivity is started only after the sign-in request answers, so the test polls
            // the shadow's queue of started activities. Peeking leaves the entry in place for
            // nextStartedActivity to take on the next line.
            until { shadowOf(activity).peekNextStartedActivity() != null }
            assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
            // AuthActivity finishes itself once it hands over to MainActivity.
            assertTrue(activity.isFinishing)
            assertTrue(SessionStore.isGenerateQR)
            assertFalse(SessionStore.isDisablePrint)
            // first() takes the stored user's current value, which must carry the login that was
            // typed.
            assertEquals(StubServer.LOGIN, runBlocking { settings.userFlow.first() }?.login)
        } finally {
            TestBackend.server.billGroups.clear()
        }
    }

    @Test
    fun emptyFieldsShowTheirErrorsAndWrongPasswordFails() {
        val activity = launch().activity()
        // Both fields are empty, so each one must show its own required-field error.
        compose.onNodeWithText(es(R.string.sign_in)).performClick()
        compose.onNodeWithText(es(R.string.err_login_required)).assertExists()
        compose.onNodeWithText(es(R.string.err_password_required)).assertExists()
        // Nothing was sent: no answer, no failure message, the button stays enabled.
        compose.waitForIdle()
        assertFalse(shown(es(R.string.sign_in_failed)))
        // This wait also checks that the button is still enabled after the rejected attempt.
        waitFor(es(R.string.sign_in))

        compose.onNodeWithText(es(R.string.login)).performTextReplacement(StubServer.LOGIN)
        compose.onNodeWithText(es(R.string.password)).performTextReplacement("wrong")
        compose.onNodeWithText(es(R.string.sign_in)).performClick()
        // The stub server rejects the password "wrong", and the failure text appears only after
        // its answer comes back.
        compose.waitUntil(10_000) { shown(es(R.string.sign_in_failed)) }
        assertNull(shadowOf(activity).peekNextStartedActivity())
        // A failed sign-in stores no session options.
        assertNull(SessionStore.options.value)
    }

    @Test
    fun chosenLanguageIsAppliedAndKeptAtNextStart() {
        // The French label of the sign-in button, which is the text to wait for once the switch is
        // made.
        val fr = app.withLocales("fr").getString(R.string.sign_in)
        val first = launch()
        // The language picker is found by the current code as its content description: tapping ES
        // opens it, and FR chooses French.
        compose.onNodeWithContentDescription("ES").performClick()
        compose.onNodeWithContentDescription("FR").performClick()
        // Waiting for both the redrawn form and the stored value "FR" makes sure the choice has
        // been saved before the first activity closes.
        until { shown(fr) && runBlocking { settings.languageFlow.first() } == "FR" }

        // A second launch has to read French back from SettingsStore, so launch() waits for the
        // French button instead of the Spanish one.
        first.close()
        launch(fr)
        compose.onNodeWithContentDescription("FR").assertExists()
    }

    @Test
    fun newerReleaseIsDownloadedCheckedAndInstalled() {
        // The fixed seed 7 gives the same 300,000 bytes on every run.
        val bytes = Random(7).nextBytes(300_000)
        // SHA-256 written as uppercase hex with two characters per byte; the updater names the
        // cached download after this hash, as the assertion below checks.
        val hash = MessageDigest.getInstance("SHA-256").digest(bytes).joinToString("") { "%02X".format(it) }
        TestBackend.server.releaseApk = File.createTempFile("release", ".apk").apply { writeBytes(bytes) }
        // The server offers the temporary file as release 21, which the test expects the check to
        // treat as newer.
        TestBackend.server.releaseVersionCode = 21
        try {
            // This bypasses launch(), because the last assertion expects no enabled sign-in button
            // while the update is running.
            TestBackend.launch(AuthActivity::class.java)
            // The committed session answers through InstallResultReceiver; Robolectric's session
            // sends no status, which the receiver takes as a failure.
            until { InstallUiState.state.value == InstallUiState.State.FAILED }
            // A broadcast with the commit action shows that the install got as far as committing a
            // session.
            assertTrue(shadowOf(app).broadcastIntents.any { it.action == InstallResultReceiver.ACTION_INSTALL_COMMIT })
            // The download must be stored byte for byte under cacheDir/updater, named <hash>.apk.
            assertArrayEquals(bytes, File(app.cacheDir, "updater/$hash.apk").readBytes())

            // The platform then asks the user to confirm: the overlay shows the install going on.
            app.sendBroadcast(
                Intent(app, InstallResultReceiver::class.java)
                    .setAction(InstallResultReceiver.ACTION_INSTALL_COMMIT)
                    .putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_PENDING_USER_ACTION)
                    .putExtra(Intent.EXTRA_INTENT, Intent("android.content.pm.action.CONFIRM_INSTALL"))
            )
            compose.waitUntil(10_000) { shown("Installing update…") }
            // The overlay shows an indeterminate progress bar and covers the form, so no enabled
            // sign-in button is found.
            compose.onNode(hasProgressBarRangeInfo(ProgressBarRangeInfo.Indeterminate)).assertExists()
            assertFalse(compose.onAllNodes(hasText(es(R.string.sign_in)) and isEnabled()).fetchSemanticsNodes().isNotEmpty())
        } finally {
            TestBackend.server.releaseApk = null
            TestBackend.server.releaseVersionCode = 0
            // InstallUiState holds process-wide state; resetting it keeps later tests from
            // starting with the FAILED or installing state.
            InstallUiState.reset(app)
        }
    }
}
