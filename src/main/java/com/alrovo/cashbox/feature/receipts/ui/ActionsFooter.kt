/*
 * Draws the footer as a column: the payout total aligned right, a full-width payout button when
 * canPayout allows it, and a row of secondary actions (QR or print, repeat, cancel). All state
 * comes from the caller, which owns the loading flags and the callbacks. The footer only maps each
 * flag to whether a button is present, whether it is enabled, and what its label shows. While an
 * action's flag is set, its button is disabled and ActionLabel swaps the text for a spinner, so a
 * pending action cannot be started twice.
 */
package com.alrovo.cashbox.feature.receipts.ui

import androidx.annotation.StringRes
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.alrovo.cashbox.R
import com.alrovo.cashbox.ui.theme.CashboxTheme
import com.alrovo.cashbox.utils.MoneyFormatter

/**
 * Footer of a scanned receipt: the sum to pay out and the actions the receipt allows.
 */
@Composable
fun ActionsFooter(
    total: Double?,
    canPayout: Boolean,
    canCancel: Boolean,
    isPrintLoading: Boolean,
    onPrint: () -> Unit,
    isCancelPending: Boolean,
    isDisablePrint: Boolean,
    isGenerateQR: Boolean,
    isCopyLoading: Boolean,
    onRepeat: () -> Unit,
    onCancel: () -> Unit,
    isPayoutLoading: Boolean,
    onShowQr: () -> Unit,
    onPayout: (Boolean) -> Unit,
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 12.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                text = stringResource(R.string.total_payout),
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
            // The weighted spacer takes all free width, which pushes the amount to the right edge
            // however long the label is.
            Spacer(Modifier.weight(1f))
            // A receipt that won nothing, or is still playing, has no payout sum.
            Text(MoneyFormatter.formatCurrencyFull(total ?: 0.0), style = MaterialTheme.typography.titleLarge)
        }

        if (canPayout) {
            // The payout prints the receipt too, unless printing is turned off.
            Button(
                onClick = { onPayout(!isDisablePrint) },
                enabled = !isPayoutLoading,
                modifier = Modifier.fillMaxWidth()
            ) { ActionLabel(R.string.payout, isPayoutLoading) }
        }

        // Each button shown gets weight 1f, so the row splits evenly among however many appear.
        // With QR off, printing disabled and cancel allowed, only repeat and cancel show, and each
        // takes half.
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // In QR mode the receipt is shown as a QR code instead of being printed.
            if (isGenerateQR) {
                // QR mode wins over printing, so with isGenerateQR set the print button never
                // shows. The QR button has no loading flag and is always enabled.
                OutlinedButton(
                    onClick = onShowQr,
                    modifier = Modifier.weight(1f),
                    content = ComposableSingletonsActionsFooter.qrButtonContent
                )
            } else if (!isDisablePrint) {
                OutlinedButton(onClick = onPrint, enabled = !isPrintLoading, modifier = Modifier.weight(1f)) {
                    ActionLabel(R.string.print, isPrintLoading)
                }
            }
            OutlinedButton(onClick = onRepeat, enabled = !isCopyLoading, modifier = Modifier.weight(1f)) {
                ActionLabel(R.string.repeat, isCopyLoading)
            }
            if (canCancel) {
                OutlinedButton(
                    onClick = onCancel,
                    enabled = !isCancelPending,
                    modifier = Modifier.weight(1f),
                    colors = ButtonDefaults.outlinedButtonColors(contentColor = MaterialTheme.colorScheme.error)
                ) { ActionLabel(R.string.cancel, isCancelPending) }
            }
        }
    }
}

/**
 * A spinner takes the label's place while the action is pending.
 */
@Composable
private fun ActionLabel(@StringRes label: Int, isLoading: Boolean) {
    // The spinner is fixed at 18 dp, so every pending button shows the same small indicator.
    // maxLines = 1 keeps a long label from wrapping and making one button taller than its
    // neighbours.
    if (isLoading) CircularProgressIndicator(modifier = Modifier.size(18.dp), strokeWidth = 2.dp)
    else Text(stringResource(label), maxLines = 1)
}

@Preview
@Composable
fun ActionsFooterPreview() {
    // The preview is wrapped in CashboxTheme so it renders with the app's colour scheme.
    CashboxTheme { ComposableSingletonsActionsFooter.actionsFooterPreview() }
}
