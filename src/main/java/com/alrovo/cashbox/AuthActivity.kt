/*
 * Shows the sign-in screen with an update and install overlay on top of it while an update check
 * runs at startup. A coroutine on lifecycleScope applies the stored language, builds the view
 * model and content, starts a collector that maps InstallUiState into local Compose state, and
 * then runs update. The overlay stays up while the check runs or an install is shown, and update
 * reports failure as false instead of throwing.
 */
package com.alrovo.cashbox

import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.core.view.WindowCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.alrovo.cashbox.feature.auth.presentation.SignInViewModel
import com.alrovo.cashbox.feature.auth.ui.SignInScreen
import com.alrovo.cashbox.feature.update.InstallUiState
import com.alrovo.cashbox.feature.update.Updater
import com.alrovo.cashbox.http.api.AuthApi
import com.alrovo.cashbox.ui.theme.CashboxTheme
import com.alrovo.cashbox.utils.SettingsStore
import com.alrovo.cashbox.utils.setAppLocale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.firstOrNull

class AuthActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Starts as true so the overlay covers the sign-in form from the first frame, before the
        // update check has begun.
        val isUpdating = mutableStateOf(true)
        val updateStatus = mutableStateOf("")
        val isInstalling = mutableStateOf(false)
        val progress = mutableFloatStateOf(0f)
        val installText = mutableStateOf("")
        val installIndeterminate = mutableStateOf(false)


        enableEdgeToEdge()
        WindowCompat.setDecorFitsSystemWindows(window, false)
        val settingsStore = SettingsStore(this)
        val authApi = AuthApi()

        lifecycleScope.launch {
            // Falls back to "es" when the flow emits null or completes without emitting, and the
            // chosen value is then passed to setLanguage.
            val lang = settingsStore.languageFlow.firstOrNull() ?: "es"
            settingsStore.setLanguage(lang)
            setAppLocale(lang)

            val vm = SignInViewModel(repo = authApi, settings = settingsStore)

            // Called inside the coroutine, so content appears only after the language has been
            // read and the locale applied.
            setContent {
                CashboxTheme {
                    val showOverlay = isUpdating.value || isInstalling.value

                    // Install text takes priority over update status. With neither flag set, the
                    // update status is still passed on, for example "Update failed" after a failed
                    // check.
                    val overlayText = when {
                        isInstalling.value -> installText.value
                        isUpdating.value -> updateStatus.value
                        else -> updateStatus.value
                    }


                    val indeterminate = isInstalling.value
                    // During an install the bar is indeterminate and progress is forced to 0f, so
                    // a leftover download fraction such as 0.8f is not shown.
                    val displayProgress = if (isInstalling.value) 0f else progress.floatValue

                    // Keyed on the activity, so one lambda survives recompositions. It opens
                    // MainActivity and then finishes this activity, so going back does not return
                    // to sign-in.
                    val onClose = remember(this@AuthActivity) {
                        {
                            startActivity(
                                Intent(
                                    this@AuthActivity,
                                    MainActivity::class.java
                                )
                            )
                            finish()
                        }
                    }

                    SignInScreen(
                        viewModel = vm,
                        isUpdating = showOverlay,
                        isIndeterminate = indeterminate,
                        updateStatus = overlayText,
                        updateProgress = displayProgress,
                        onClose = onClose
                    )

                }
            }
            // Launched as a separate coroutine so install events are collected while update below
            // is still suspended. Collection stops when the activity is stopped and restarts when
            // it is started again.
            lifecycleScope.launch {
                repeatOnLifecycle(Lifecycle.State.STARTED) {
                    // Pairs the latest state with its message, turning a null message into "".
                    // Repeats of the same pair are dropped, so identical emissions do not rewrite
                    // the state.
                    combine(
                        InstallUiState.state,
                        InstallUiState.message
                    ) { st, msg -> st to (msg.orEmpty()) }
                        .distinctUntilChanged()
                        .collect { (st, msg) ->
                            when (st) {
                                InstallUiState.State.IDLE -> {
                                    isInstalling.value = false
                                    installIndeterminate.value = false
                                }

                                // SUCCESS also keeps the overlay up with the installer's message,
                                // until the state returns to IDLE.
                                InstallUiState.State.INSTALLING,
                                InstallUiState.State.PENDING_USER_ACTION,
                                InstallUiState.State.SUCCESS -> {
                                    isInstalling.value = true
                                    installIndeterminate.value = true
                                    installText.value = msg
                                }

                                // The failure message goes into updateStatus, and the final
                                // assignment after update returns replaces it if it arrived
                                // earlier.
                                InstallUiState.State.FAILED -> {
                                    isInstalling.value = false
                                    installIndeterminate.value = false
                                    updateStatus.value = msg
                                }

                            }
                        }
                }
            }
            isUpdating.value = true
            // Suspends until the check finishes. Status callbacks write the overlay text and log
            // it, and progress callbacks store the fraction.
            val ok = update(
                onStatus = {
                    updateStatus.value = it
                    Log.d("UPDATER", it)
                },
                onProgress = { frac -> progress.floatValue = frac }
            )
            isUpdating.value = false
            updateStatus.value = if (ok) "" else "Update failed"
        }


    }

    /**
     * Runs Updater.checkAndUpdate on the IO dispatcher and forwards its callbacks. It returns the
     * updater's result, or false when anything is thrown.
     */
    private suspend fun update(
        onStatus: (String) -> Unit,
        onProgress: (Float) -> Unit
    ): Boolean {
        return try {
            withContext(Dispatchers.IO) {
                Updater.checkAndUpdate(
                    this@AuthActivity,
                    onStatus = { onStatus(it) },
                    onProgress = { p -> onProgress(p) }
                )
            }
        } catch (t: Throwable) {
            Log.e("UPDATER", "Startup failed", t)
            false
        }
    }
}
