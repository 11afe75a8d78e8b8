/*
 * Keeps composable lambdas as single shared values: the sign-in button's label, read from a string
 * resource in the titleMedium style, and a screen preview.
 */
package com.alrovo.cashbox.feature.auth.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.alrovo.cashbox.R

internal object SignInFormComposableSingletons {
    // Label of the sign-in button
    val signInButtonContent: @Composable (RowScope.() -> Unit) = {
        Text(
            text = stringResource(id = R.string.sign_in),
            style = MaterialTheme.typography.titleMedium
        )
    }

    /**
     * Draws SignInScreen without passing any argument.
     */
    val signInScreenPreview: @Composable (() -> Unit) = {
        SignInScreen()
    }
}
