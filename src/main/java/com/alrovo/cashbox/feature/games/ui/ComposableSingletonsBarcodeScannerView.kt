package com.alrovo.cashbox.feature.games.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

// Shared composable lambdas of the barcode scanner screen.
object ComposableSingletonsBarcodeScannerView {
    // White back arrow icon.
    internal val backArrowIcon: @Composable () -> Unit = @Composable {
        // No content description, so accessibility services skip this icon. The tint is fixed
        // white and does not follow the theme.
        Icon(
            imageVector = Icons.AutoMirrored.Outlined.ArrowBack,
            contentDescription = null,
            tint = Color.White
        )
    }
}
