/*
 * Wraps content in MaterialTheme with the default Material3 dark or light scheme. A caller can
 * pass darkTheme to force either scheme regardless of the system setting.
 */
package com.alrovo.cashbox.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable

/**
 * App theme: Material3 light or dark colour scheme, following the system setting.
 */
@Composable
fun CashboxTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    content: @Composable () -> Unit
) {
    MaterialTheme(
        colorScheme = if (darkTheme) darkColorScheme() else lightColorScheme(),
        content = content
    )
}
