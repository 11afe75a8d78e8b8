/*
 * Shows a Material text field that keeps its own remembered text state, so callers supply only a
 * modifier and cannot read its text.
 */
package com.alrovo.cashbox.ui

import androidx.compose.foundation.text.input.rememberTextFieldState
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

@Composable
fun Input(modifier: Modifier = Modifier) {
    TextField(
        state = rememberTextFieldState(),
        modifier = modifier
    )
}
