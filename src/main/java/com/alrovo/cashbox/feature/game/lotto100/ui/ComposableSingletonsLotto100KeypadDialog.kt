package com.alrovo.cashbox.feature.game.lotto100.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

/**
 * Composable Singletons for Lotto100KeypadDialog.kt
 * Contains stable lambda instances for composables
 */
internal object ComposableSingletonsLotto100KeypadDialog {

    /**
     * Stable lambda for the close icon.
     * Stateless singleton used in Lotto100KeypadDialog
     */
    val closeIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Outlined.Close,
            contentDescription = null
        )
    }
}
