package com.alrovo.cashbox.feature.receipts.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.QrCode
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.unit.dp

/**
 * Keeping each lambda in this object means one instance is reused on every composition.
 */
internal object ComposableSingletonsActionsFooter {
    // Content of the QR button: icon followed by its label
    internal val qrButtonContent: @Composable RowScope.() -> Unit = @Composable {
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
            // No content description, because the "QR" text beside the icon already labels the
            // button.
            Icon(imageVector = Icons.Default.QrCode, contentDescription = null)
            Text(text = "QR")
        }
    }

    // Preview of the footer with sample values
    internal val actionsFooterPreview: @Composable () -> Unit = @Composable {
        // Every callback is a no-op, so interacting with the preview never triggers a payout,
        // a cancel or printing.
        ActionsFooter(total = 4000000000000.0, canPayout = true, canCancel = false, isPrintLoading = true, onPrint = {}, isCancelPending = false, isDisablePrint = false, isGenerateQR = false, isCopyLoading = false, onRepeat = {}, onCancel = {}, isPayoutLoading = true, onShowQr = {}, onPayout = { })
    }
}
