/*
 * Runs Updater.checkAndUpdate under Robolectric against the shared TestBackend server and checks
 * how it treats files already in the cache's updater folder. The server offers a seeded
 * 200,000-byte APK as version 21. Each test plants a partial or finished download there, named
 * after the hash of those bytes, and then checks three things: the status texts the updater
 * reported, the files left behind, and whether an install commit was broadcast. setUp empties the
 * folder before each test, and tearDown withdraws the release.
 */
package com.alrovo.cashbox.rules

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.alrovo.cashbox.feature.update.InstallResultReceiver
import com.alrovo.cashbox.feature.update.InstallUiState
import com.alrovo.cashbox.feature.update.Updater
import com.alrovo.cashbox.testing.TestBackend
import java.io.File
import java.security.MessageDigest
import kotlin.random.Random
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

/** Updater.checkAndUpdate against the release server, with files left by an earlier run. */
@RunWith(AndroidJUnit4::class)
class UpdaterRulesTest {
    private val app: Application = ApplicationProvider.getApplicationContext()
    private val bytes = Random(11).nextBytes(200_000)
    /**
     * Upper-case hex, two digits per byte, so the 32-byte digest gives a 64-character name stem.
     */
    private val hash = MessageDigest.getInstance("SHA-256").digest(bytes).joinToString("") { "%02X".format(it) }
    private val dir = File(app.cacheDir, "updater")
    private val part = File(dir, "$hash.apk.part")
    private val apk = File(dir, "$hash.apk")
    private val statuses = mutableListOf<String>()

    @Before
    fun setUp() {
        // Release.handle takes size and hash from this file, so what the server advertises always
        // matches bytes.
        TestBackend.server.releaseApk = File.createTempFile("release", ".apk").apply { writeBytes(bytes) }
        // Only a caller sending a lower versionCode is offered the update, and the download path
        // becomes download/21.apk, which the last test makes fail.
        TestBackend.server.releaseVersionCode = 21
        dir.deleteRecursively()
        dir.mkdirs()
    }

    @After
    fun tearDown() {
        // With releaseApk null, check reports no update and the artifact and download calls get
        // 404, so later tests in this JVM see no release.
        TestBackend.server.releaseApk = null
        TestBackend.server.releaseVersionCode = 0
        InstallUiState.reset(app)
    }

    /**
     * Blocks until the updater returns its Boolean; statuses gets every text passed to the first
     * callback, and the last argument is a no-op.
     */
    private fun update() = runBlocking { Updater.checkAndUpdate(app, { statuses += it }, {}) }

    private fun installStarted() =
        shadowOf(app).broadcastIntents.any { it.action == InstallResultReceiver.ACTION_INSTALL_COMMIT }

    @Test
    fun aPartFileIsResumedWithTheRestOfTheRelease() {
        // 70,000 correct leading bytes. A request from there gets the other 130,000 with 206 and
        // Content-Range bytes 70000-199999/200000, and the joined file must equal bytes.
        part.writeBytes(bytes.copyOf(70_000))
        assertTrue(update())
        assertTrue("Resuming update..." in statuses)
        assertArrayEquals(bytes, apk.readBytes())
        assertFalse(part.exists())
        assertTrue(installStarted())
    }

    @Test
    fun aResumedPartWithWrongBytesFailsTheHashCheckAndBothFilesGo() {
        // Right length, wrong content: the rest is appended, so the whole file does not match.
        part.writeBytes(ByteArray(70_000))
        assertFalse(update())
        assertEquals("Bad apk hash. Re-download.", statuses.last())
        assertFalse(apk.exists() || part.exists())
        assertFalse(installStarted())
    }

    @Test
    fun aPartLongerThanTheReleaseIsDroppedAndTheReleaseDownloadedAgain() {
        // The server answers the range past its end with 416.
        part.writeBytes(ByteArray(bytes.size + 10))
        // The part is 200,010 bytes, so a range starting there is past size 200,000 and Release
        // answers 416. Success therefore means the updater fetched all 200,000 bytes anew.
        assertTrue(update())
        assertArrayEquals(bytes, apk.readBytes())
        assertTrue(installStarted())
    }

    @Test
    fun aFinishedApkWithTheRightHashIsInstalledWithoutDownloading() {
        apk.writeBytes(bytes)
        assertTrue(update())
        assertEquals(listOf("Check updates", "Verify exists file", "Update ready"), statuses.take(3))
        assertArrayEquals(bytes, apk.readBytes())
        assertTrue(installStarted())
    }

    @Test
    fun aDownloadTheStorageKeepsRefusingFailsTheUpdate() {
        TestBackend.failing("download/21.apk", 403) {
            // StubServer.handle answers 403 to every path ending in download/21.apk before Release
            // sees it; the 10 s timeout fails the test instead of hanging it if the updater keeps
            // retrying.
            assertFalse(runBlocking { withTimeout(10_000) { Updater.checkAndUpdate(app, { statuses += it }, {}) } })
        }
        assertEquals("Update verification failed: Client error 403", statuses.last())
        assertFalse(installStarted())
    }
}
