package com.alrovo.cashbox.feature.auth.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.alrovo.cashbox.feature.auth.presentation.SignInViewModel
import com.alrovo.cashbox.ui.theme.CashboxTheme
import com.alrovo.cashbox.utils.SettingsStore
import com.alrovo.cashbox.utils.withLocales

/**
 * Sign-in screen: the form, the version bar and the update status. While isUpdating, an overlay
 * with the update banner covers the form; afterwards a non-empty updateStatus (such as "Update
 * failed") stays as a banner above it. SubmitSuccess calls onClose; SubmitFailure shows its
 * message in the chosen language.
 */
@Composable
fun SignInScreen(
    viewModel: SignInViewModel = LocalContext.current.applicationContext.let { app ->
        viewModel { SignInViewModel(settings = SettingsStore(app)) }
    },
    isUpdating: Boolean = false,
    isIndeterminate: Boolean = false,
    updateStatus: String = "",
    updateProgress: Float = 0f,
    onClose: () -> Unit = {},
) {
    val state by viewModel.state.collectAsStateWithLifecycle()
    val snackbar = remember { SnackbarHostState() }
    val context = LocalContext.current
    val currentOnClose by rememberUpdatedState(onClose)
    val language by rememberUpdatedState(state.language)

    LaunchedEffect(viewModel) {
        viewModel.events.collect { event ->
            when (event) {
                SignInViewModel.Event.SubmitSuccess -> currentOnClose()
                is SignInViewModel.Event.SubmitFailure -> snackbar.showSnackbar(
                    context.withLocales(language.code.lowercase()).getString(event.messageRes)
                )
            }
        }
    }

    Scaffold(
        bottomBar = SignInScreenComposableSingletons.bottomBar,
        snackbarHost = { SnackbarHost(snackbar) },
    ) { padding ->
        Box(modifier = Modifier.fillMaxSize().padding(padding)) {
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState())
                    .padding(24.dp),
                verticalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterVertically),
            ) {
                if (!isUpdating && updateStatus.isNotEmpty()) {
                    UpdateBanner(
                        isChecking = false,
                        bannerMessage = updateStatus,
                        downloadProgress = updateProgress,
                    )
                }
                SignInForm(
                    state = state,
                    onLanguageChange = viewModel::updateLanguage,
                    onLoginChange = viewModel::updateLogin,
                    onPasswordChange = viewModel::updatePassword,
                    isUpdating = isUpdating,
                    onSubmit = viewModel::submit,
                    modifier = Modifier.fillMaxWidth(),
                )
            }

            if (isUpdating) {
                // The scrim takes every touch, so the form cannot be used until the update ends.
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(MaterialTheme.colorScheme.scrim.copy(alpha = 0.4f))
                        .pointerInput(Unit) {}
                        .padding(24.dp),
                    contentAlignment = Alignment.Center,
                ) {
                    UpdateBanner(
                        isChecking = true,
                        bannerMessage = updateStatus,
                        downloadProgress = updateProgress,
                        isIndeterminate = isIndeterminate,
                    )
                }
            }
        }
    }
}

@Preview(showBackground = true)
@Composable
private fun SignInScreenPreview() = CashboxTheme { SignInFormComposableSingletons.signInScreenPreview() }
