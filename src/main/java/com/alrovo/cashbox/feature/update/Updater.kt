package com.alrovo.cashbox.feature.update

import android.content.Context
import com.alrovo.cashbox.BuildConfig
import com.alrovo.cashbox.http.DownloadErrors
import com.alrovo.cashbox.http.api.DownloadApi
import com.alrovo.cashbox.http.api.UpdateApi
import com.alrovo.cashbox.http.retryOnNetwork
import com.alrovo.cashbox.http.serialization.UpdateResponse
import com.alrovo.cashbox.utils.DeviceIdentification
import com.alrovo.cashbox.utils.HashUtils
import io.ktor.client.plugins.ClientRequestException
import java.io.File
import kotlin.math.max
import kotlinx.coroutines.CancellationException

object Updater {

    suspend fun checkAndUpdate(
        context: Context,
        onStatus: suspend (String) -> Unit,
        onProgress: suspend (Float) -> Unit
    ): Boolean {
        val pkg = context.packageName
        val appContext = context.applicationContext

        val mac = DeviceIdentification.getMacLikeId(appContext)

        onStatus("Check updates")

        // Version code of this build
        val versionCode = BuildConfig.VERSION_CODE

        val update = retryOnNetwork(context) {
            UpdateApi().checkUpdate(
                pkg,
                "ANDROID",
                versionCode,
                mac
            )
        }

        if (!update.updateAvailable) {
            onStatus("No updates")
            // True also means the app is already current, not only that an install ran.
            return true
        }

        val artifact = update.artifact
        if (artifact == null) {
            onStatus("Update info incomplete")
            return false
        }

        val totalBytes = max(artifact.size, 0L)
        val hashAlgo = artifact.hashAlgo
        val expectedHash = artifact.hashHex.uppercase()

        val updFolder = File(context.cacheDir, "updater").apply { mkdirs() }
        // Files are named after the expected hash, so a partial download from a different artifact
        // is never resumed into this one.
        val partFile = File(updFolder, "$expectedHash.apk.part")
        val apkFile  = File(updFolder, "$expectedHash.apk")

        // A finished APK from an earlier run is reused only if its hash still matches. Otherwise
        // it is deleted and downloaded again.
        if (apkFile.exists()) {
            onStatus("Verify exists file")
            val localHash = HashUtils.sha256Hex(apkFile).uppercase()

            if (localHash == expectedHash) {
                onStatus("Update ready")
                return runInstall(context, apkFile, onStatus)
            } else {
                apkFile.delete()
            }
        }
        onStatus(if (partFile.exists()) "Resuming update..." else "Downloading update..")

        try {
            retryOnNetwork(context) {
                attemptDownloadPart(
                    context,
                    partFile,
                    artifact,
                    totalBytes,
                    onProgress
                )
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            val userMessage = DownloadErrors.friendly(e)
            onStatus("Update verification failed: $userMessage")
            // The part file is kept, so a later run can resume it.
            return false
        }

        // Removes any older APK so the rename target is free.
        if (apkFile.exists()) apkFile.delete()
        // If the rename fails, the part is copied and then removed instead.
        if (!partFile.renameTo(apkFile)) {
            partFile.copyTo(apkFile, overwrite = true)
            partFile.delete()
        }

        onStatus("Verify downloaded apk")
        val hashed = HashUtils.sha256Hex(apkFile).uppercase()

        // On a mismatch both files go, so the next run downloads from scratch rather than resuming
        // bad bytes.
        if (hashed != expectedHash) {
            onStatus("Bad apk hash. Re-download.")
            apkFile.delete()
            partFile.delete()
            return false
        }

        onStatus("Update ready")
        return runInstall(context, apkFile, onStatus)
    }

   /**
    * Download attempt with fresh presigned URL on each retry.
    * This is called by retryOnNetwork, so a new URL is fetched on retry.
    * Also handles 401/403 errors by refreshing the URL once, and 416 by dropping the partial file.
    */
    private suspend fun attemptDownloadPart(
        context: Context,
        partFile: File,
        artifact: UpdateResponse.Artifact,
        totalBytes: Long,
        onProgress: suspend (Float) -> Unit
    ) {
        // Get fresh presigned URL for this attempt (retryOnNetwork will refresh on retry)
        var freshUrl = retryOnNetwork(context) {
            UpdateApi().getArtifactDownloadUrl(artifact.downloadUrl).url
        }
        
        // Uses the response's content length when known, else the artifact size. For example,
        // 5,000,000 of 20,000,000 bytes reports 0.25. An unknown or zero total reports 0.
        val progressCb: suspend (Long, Long?) -> Unit = callback@{ bytesSoFar, contentLength ->
            val total = contentLength ?: totalBytes
            if (total <= 0L) {
                onProgress(0f)
                return@callback
            }
            val frac = bytesSoFar.toFloat() / total.toFloat()
            onProgress(frac.coerceIn(0f, 1f))
        }
        
        // Leaves only on a completed download or by rethrowing a status other than 401, 403 or
        // 416. Those three loop back with a new URL; a 401 or 403 after one refresh is rethrown.
        var urlRefreshed = false
        while (true) {
            try {
                DownloadApi().downloadResumable(
                    freshUrl,
                    partFile,
                    progressCb
                )
                return
            } catch (e: ClientRequestException) {
                val status = e.response.status
                val code = status.value

                when (code) {
                    401, 403 -> {
                        // URL rejected - get fresh URL and try again
                        if (urlRefreshed) throw e
                        urlRefreshed = true
                        freshUrl = retryOnNetwork(context) {
                            UpdateApi().getArtifactDownloadUrl(artifact.downloadUrl).url
                        }
                    }
                    // Deleting the part file makes the next request start from byte zero.
                    416 -> {
                        // Range not satisfiable - drop the partial file and get fresh URL
                        partFile.delete()
                        freshUrl = retryOnNetwork(context) {
                            UpdateApi().getArtifactDownloadUrl(artifact.downloadUrl).url
                        }
                    }
                    else -> throw e
                }
            }
        }
    }

    // installWithFallback returns true when the install could not be started, so it is negated:
    // true here means the install was handed off.
    private suspend fun runInstall(
        context: Context,
        apkFile: File,
        onStatus: suspend (String) -> Unit
    ): Boolean = !ApkInstaller.installWithFallback(
        context,
        apkFile,
        onStatus
    )
}
