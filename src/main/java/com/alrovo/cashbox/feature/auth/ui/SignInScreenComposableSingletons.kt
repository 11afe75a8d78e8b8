/*
 * Holds composable lambdas as shared values for the sign-in screen's bottom area: bottomBar wraps
 * versionBarContent in a BottomAppBar on the theme background, and versionBarContent centers a
 * small version label across the full width. A third lambda previews UpdateBanner.
 */
package com.alrovo.cashbox.feature.auth.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.BottomAppBar
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal object SignInScreenComposableSingletons {
    // Centered version label shown in the bottom bar
    val versionBarContent: @Composable (RowScope.() -> Unit) = {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    vertical = 8.dp
                ),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.Top
        ) {
            // The version is a literal here, so it follows no build setting and has to be edited
            // by hand.
            Text(
                text = "v1.1.1",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.labelSmall
            )
        }
    }

    /**
     * Uses versionBarContent, which is declared above and so is already set when this field
     * initializes.
     */
    val bottomBar: @Composable (() -> Unit) = {
        BottomAppBar(
            containerColor = MaterialTheme.colorScheme.background,
            content = SignInScreenComposableSingletons.versionBarContent
        )
    }

    /**
     * Supplies a checking state, a fixed message and zero progress for the preview.
     */
    val updateBannerPreview: @Composable (() -> Unit) = {
        UpdateBanner(
            isChecking = true,
            bannerMessage = "Installing update",
            downloadProgress = 0f
        )
    }
}
