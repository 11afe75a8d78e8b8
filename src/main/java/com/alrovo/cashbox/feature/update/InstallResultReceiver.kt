/*
 * Handles the broadcast that PackageInstaller sends to the commit PendingIntent, reading the
 * status extra and recording the outcome through InstallUiState. Success relaunches the app and
 * kills the current process, pending user action opens the system confirmation screen, and every
 * other status records a failure.
 */
package com.alrovo.cashbox.feature.update

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInstaller
import android.os.Parcelable

/**
 * Receives the PackageInstaller session commit status and updates [InstallUiState].
 */
class InstallResultReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // Ignores broadcasts for any other action.
        if (intent.action != ACTION_INSTALL_COMMIT) return
        // A missing status defaults to STATUS_FAILURE, which lands in the failure branch.
        val status = intent.getIntExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE)
        val msg = intent.getStringExtra(PackageInstaller.EXTRA_STATUS_MESSAGE)
        android.util.Log.d("UPDATER", "Processing status=$status msg=$msg extras=${intent.extras}")
        when (status) {
            PackageInstaller.STATUS_SUCCESS -> {
                InstallUiState.set(context, InstallUiState.State.SUCCESS, "Update installed")
                context.packageManager.getLaunchIntentForPackage(context.packageName)?.apply {
                    // CLEAR_TASK starts the relaunched app in a fresh task instead of on top of
                    // old activities.
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    context.startActivity(this)
                }
                // The process is killed even when no launch intent exists, so the old code stops
                // running after an update either way.
                android.os.Process.killProcess(android.os.Process.myPid())
            }
            PackageInstaller.STATUS_PENDING_USER_ACTION -> {
                InstallUiState.set(context, InstallUiState.State.PENDING_USER_ACTION, "Please, confirm installation")
                @Suppress("DEPRECATION")
                val confirm = intent.getParcelableExtra<Parcelable>(Intent.EXTRA_INTENT) as? Intent
                if (confirm != null) {
                    confirm.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    context.startActivity(confirm)
                    // After confirmation the installer sends another broadcast to this receiver
                    // carrying the final status.
                    InstallUiState.set(context, InstallUiState.State.INSTALLING, "Installing update…")
                } else {
                    InstallUiState.set(context, InstallUiState.State.FAILED, "ERROR: confirmIntent empty")
                    android.util.Log.e("UPDATER", "PENDING, but EXTRA_INTENT is null")
                }
            }
            else -> {
                // With no system message, the text falls back to one containing the numeric
                // status.
                val text = msg ?: "Ошибка установки ($status)"
                InstallUiState.set(context, InstallUiState.State.FAILED, text)
                android.util.Log.e("UPDATER", "Install failed status=$status msg=$msg")
            }
        }
    }

    companion object {
        /**
         * Must equal the action ApkInstaller sets on the commit intent, or onReceive drops the
         * broadcast.
         */
        const val ACTION_INSTALL_COMMIT = "com.alrovo.cashbox.INSTALL_COMMIT"
        const val EXTRA_SESSION_ID = "session_id"
    }
}
