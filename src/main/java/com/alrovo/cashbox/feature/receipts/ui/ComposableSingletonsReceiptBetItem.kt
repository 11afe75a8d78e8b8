package com.alrovo.cashbox.feature.receipts.ui

import androidx.compose.runtime.Composable

internal object ComposableSingletonsReceiptBetItem {
    // Preview of a single bet item with sample values
    internal val receiptBetItemPreview: @Composable () -> Unit = @Composable {
        // The sample pairs status "not_paid" with payout 0.0 to render that state.
        ReceiptBetItem(
            number = "123",
            postfix = null,
            gameName = "Minimalitos",
            value = "12",
            total = 0.5,
            payout = 0.0,
            status = "not_paid"
        )
    }
}
