/*
 * Holds fixed composable lambdas as single shared instances for the bet modal's labels, list
 * spacer and previews. The surface preview wraps the modal preview, so it draws on a themed
 * background.
 */
package com.alrovo.cashbox.feature.betting.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.alrovo.cashbox.R

object ComposableSingletonsBetModalContent {
    internal val amountLabel: @Composable () -> Unit = {
        Text(stringResource(R.string.amount))
    }

    internal val clearReceiptButtonLabel: @Composable RowScope.() -> Unit = {
        Text(
            stringResource(R.string.clear_receipt),
            color = MaterialTheme.colorScheme.error,
        )
    }

    /**
     * Placed as a list item, it lengthens the scrollable content by 88 dp past the last bet.
     */
    internal val bottomSpacer: @Composable LazyItemScope.() -> Unit = {
        Spacer(Modifier.height(88.dp))
    }

    /**
     * Renders the modal with a no-op close, events already loaded, a zero start time and a sample
     * tir value.
     */
    internal val betModalPreview: @Composable () -> Unit = {
        BetModalContent(
            onClose = {},
            isEventsLoading = false,
            eventStartAt = 0L,
            tir = "123456",
        )
    }

    internal val surfacePreview: @Composable () -> Unit = {
        Surface {
            betModalPreview()
        }
    }
}
