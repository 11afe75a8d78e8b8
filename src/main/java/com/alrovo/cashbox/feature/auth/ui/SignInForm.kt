/*
 * Draws a sign-in form: a title row with a language dropdown, login and password fields, and a
 * submit button. The form holds no state of its own. It reads everything from
 * SignInViewModel.State and reports each edit, language choice and submit through the callbacks,
 * so nothing on screen changes until the caller passes in a new state. The submit button is
 * disabled while state.isSubmitting or isUpdating is true. For example, isSubmitting = false with
 * isUpdating = true still disables it.
 */
package com.alrovo.cashbox.feature.auth.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.alrovo.cashbox.R
import com.alrovo.cashbox.feature.auth.presentation.SignInViewModel
import com.alrovo.cashbox.feature.auth.ui.components.FormTextField
import com.alrovo.cashbox.feature.auth.ui.components.LanguageDropdown
import com.alrovo.cashbox.feature.auth.ui.util.Localized
import com.alrovo.cashbox.models.Language
import com.alrovo.cashbox.ui.theme.CashboxTheme

/**
 * onSubmit takes no arguments, so the caller must read the login and password from its own state.
 */
@Composable
fun SignInForm(
    state: SignInViewModel.State,
    onLanguageChange: (Language) -> Unit,
    onLoginChange: (String) -> Unit,
    onPasswordChange: (String) -> Unit,
    isUpdating: Boolean = false,
    onSubmit: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Can be null when no software keyboard controller is available, so every hide call uses a
    // safe call.
    val keyboard = LocalSoftwareKeyboardController.current
    // The same language value drives both the Localized wrapper and the dropdown's selection.
    val language = state.language
    val context  = LocalContext.current

    // The whole form, including its stringResource lookups, is composed inside Localized with the
    // selected language and the current context.
    Localized(language, context) {
        Column(
            modifier = modifier,
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            // ----- title and language switcher -----
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
            ) {
                // weight(1f) lets the title column take the width left over, so the dropdown keeps
                // its own size at the end of the row.
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.spacedBy(2.dp),
                    horizontalAlignment = Alignment.Start,
                ) {
                    // A literal, not a string resource, so this title does not follow the selected
                    // language.
                    Text(
                        text = "Smart cashier".uppercase(),
                        style = MaterialTheme.typography.headlineSmall,
                        fontWeight = FontWeight.Bold,
                    )

                    Text(
                        stringResource(R.string.sign_in_desc),
                        style = MaterialTheme.typography.bodyMedium,
                    )
                }
                // Choosing an entry only calls onLanguageChange. The dropdown and the texts switch
                // only after the caller updates state.language.
                LanguageDropdown(
                    selected = state.language,
                    onSelect = onLanguageChange,
                )
            }


            // The Done action hides the keyboard instead of moving focus to the password field.
            // The errors come straight from the state.
            FormTextField(
                label = stringResource(R.string.login),
                value = state.login,
                onValueChange = onLoginChange,
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
                keyboardActions = KeyboardActions(onDone = { keyboard?.hide() }),
                errors = state.loginErrors,
            )

            // Masked input. Done also just hides the keyboard, so the form is submitted only
            // through the button.
            FormTextField(
                label = stringResource(R.string.password),
                value = state.password,
                onValueChange = onPasswordChange,
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
                keyboardActions = KeyboardActions(onDone = { keyboard?.hide() }),
                isPassword = true,
                errors = state.passwordErrors,
            )

            // ----- submit button -----
            Button(
                onClick = {
                    keyboard?.hide()
                    onSubmit()
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .height(48.dp),
                enabled = !state.isSubmitting && !isUpdating,
                shape = MaterialTheme.shapes.medium,
                content = SignInFormComposableSingletons.signInButtonContent,
            )
        }
    }
}

/**
 * Uses a default State and no-op callbacks. isUpdating keeps its false default, so the button
 * shows as enabled unless the default State sets isSubmitting.
 */
@Preview(showBackground = true)
@Composable
private fun SignInPreview() =
    CashboxTheme { SignInForm(
        state            = SignInViewModel.State(),
        onLanguageChange = {},
        onLoginChange    = {},
        onPasswordChange = {},
        onSubmit         = {}
    ) }
