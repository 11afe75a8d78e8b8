/*
 * Installs an APK by writing it into a PackageInstaller session and committing it with a broadcast
 * PendingIntent aimed at InstallResultReceiver. If anything in the session path throws, it falls
 * back to launching an installer activity through an ACTION_VIEW intent carrying a FileProvider
 * URI. Both private paths return true on failure, so installWithFallback returns false as soon as
 * either one has started an install. Status text reaches the caller through onStatus, which is
 * launched on a main-thread coroutine scope. The final session outcome arrives later in the
 * receiver, not in any return value.
 */
package com.alrovo.cashbox.feature.update

import android.app.PendingIntent
import android.content.ClipData
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInstaller
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.core.content.FileProvider
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Multi-strategy APK installer.
 *
 * Attempt order:
 * 1. PackageInstaller Session API (modern, broadcast callback).
 * 2. Fallback legacy ACTION_VIEW intent.
 */
object ApkInstaller {

    /**
     * Try session install first. If that fails, attempt legacy.
     * onStatus callback gives coarse progress / result messages for UI.
     * Returns true if the install could not be started by either path.
     */
    suspend fun installWithFallback(
        context: Context,
        apkFile: File,
        onStatus: suspend (String) -> Unit
    ): Boolean {
        val sessionFailed = tryInstallViaSession(context, apkFile, onStatus)
        // False from the session path means commit was issued, so the legacy intent is skipped.
        if (!sessionFailed) return false
        // Only reached after the session path failed; true here means neither path could start.
        return tryInstallViaIntent(context, apkFile)
    }

    // Legacy fallback: start ACTION_VIEW intent; returns true on failure
    private fun tryInstallViaIntent(context: Context, apkFile: File): Boolean = try {
        // getUriForFile throws when no provider with this authority covers the file, and the catch
        // below turns that into a failure result.
        val apkUri = FileProvider.getUriForFile(
            context,
            context.packageName + ".fileprovider",
            apkFile
        )
        val viewIntent = Intent(Intent.ACTION_VIEW).apply {
            setDataAndType(apkUri, "application/vnd.android.package-archive")
            addCategory(Intent.CATEGORY_DEFAULT)
            // NEW_TASK is needed because the context need not be an Activity.
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            // Putting the URI in ClipData as well lets the read-grant flag apply to it.
            clipData = ClipData.newUri(context.contentResolver, "apk", apkUri)
        }
        val pm = context.packageManager
        // An empty result means nothing on the device handles the APK MIME type, which counts as
        // failure.
        val resolved = pm.queryIntentActivities(viewIntent, 0)
        if (resolved.isEmpty()) {
            Log.e("UPDATER", "No installer activity found for $viewIntent")
            true
        } else {
            // Read access is granted to every resolved package, not only the one chosen below.
            resolved.forEach { info ->
                val pkgName = info.activityInfo?.packageName ?: return@forEach
                context.grantUriPermission(pkgName, apkUri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
            val installerPkg = resolved.firstNotNullOfOrNull { it.activityInfo?.packageName }
            if (installerPkg == null) {
                true
            } else {
                // Pinning the intent to the first resolved package skips any chooser.
                viewIntent.setPackage(installerPkg)
                Log.d("UPDATER", "Starting installer package=${installerPkg} uri=$apkUri")
                context.startActivity(viewIntent)
                false
            }
        }
    } catch (e: Throwable) {
        // Any Throwable, including one from startActivity, becomes a failure result.
        Log.e("UPDATER", "runInstall failed", e)
        true
    }

    // Primary path: PackageInstaller Session API; returns true on failure
    private suspend fun tryInstallViaSession(
        context: Context,
        apkFile: File,
        onStatus: suspend (String) -> Unit
    ): Boolean {
        val pm = context.packageManager
        val installer = pm.packageInstaller
        // -1 marks that no session exists yet, so the catch only abandons one that was created.
        var sessionId = -1
        // Main.immediate runs onStatus on the main thread without a dispatch when already there;
        // this covers calls from the Handler callback and the catch.
        val scope = CoroutineScope(Dispatchers.Main.immediate)
        return try {
            // Abandon leftover sessions
            installer.mySessions.forEach { prev ->
                runCatching { installer.abandonSession(prev.sessionId) }
            }
            val params = PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL).apply {
                setAppPackageName(context.packageName)
                // The declared size must match the byte count passed to openWrite below.
                setSize(apkFile.length())
            }
            sessionId = installer.createSession(params)

            val cb = object : PackageInstaller.SessionCallback() {
                override fun onCreated(sid: Int) {}
                override fun onBadgingChanged(sid: Int) {}
                override fun onActiveChanged(sid: Int, active: Boolean) {}
                override fun onProgressChanged(sid: Int, progress: Float) {
                    // Progress is a fraction, so 0.42 becomes "42%"; callbacks for other sessions
                    // are ignored.
                    if (sid == sessionId) postStatus(scope, onStatus, "Recording APK: ${(progress * 100).toInt()}%")
                }
                override fun onFinished(sid: Int, success: Boolean) {
                    // The callback removes itself once its own session finishes.
                    if (sid == sessionId) installer.unregisterSessionCallback(this)
                }
            }
            // The main-looper Handler delivers all callback methods on the main thread.
            installer.registerSessionCallback(cb, Handler(Looper.getMainLooper()))

            withContext(Dispatchers.IO) {
                installer.openSession(sessionId).use { session ->
                    apkFile.inputStream().use { input ->
                        session.openWrite("base.apk", 0, apkFile.length()).use { out ->
                            input.copyTo(out)
                            // fsync forces the written bytes to storage before commit reads them.
                            session.fsync(out)
                        }
                    }
                    val intent = Intent(context, InstallResultReceiver::class.java).apply {
                        action = InstallResultReceiver.ACTION_INSTALL_COMMIT
                    }
                    // On Android S and later a mutable PendingIntent is required so the system can
                    // add the status extras to the broadcast.
                    val flags = PendingIntent.FLAG_UPDATE_CURRENT or
                            (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_MUTABLE else 0)
                    // Using sessionId as the request code keeps PendingIntents for different
                    // sessions apart.
                    val pi = PendingIntent.getBroadcast(context, sessionId, intent, flags)
                    // commit returns at once; the result comes as a broadcast to
                    // InstallResultReceiver.
                    session.commit(pi.intentSender)
                }
            }
            postStatus(scope, onStatus, "Start install…")
            false
        } catch (e: Exception) {
            Log.e("UPDATER", "Ошибка Session API", e)
            // Abandoning frees the partly written session so the next attempt starts clean.
            if (sessionId != -1) runCatching { installer.abandonSession(sessionId) }
            postStatus(scope, onStatus, "Ошибка установки: ${e.javaClass.simpleName}")
            true
        }
    }

    // Delivers a status message to onStatus on the given scope
    private fun postStatus(scope: CoroutineScope, onStatus: suspend (String) -> Unit, msg: String) {
        scope.launch { onStatus(msg) }
    }
}
