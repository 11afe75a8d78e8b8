package com.alrovo.cashbox.feature.receipts.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

/**
 * Each `as` cast below is unchecked, so the warning is silenced for the whole object.
 */
@Suppress("UNCHECKED_CAST")
internal object `ComposableSingletons$ReceiptBetItemKt` {
    // Preview of a single bet item with sample values
    internal val `lambda$1343844058`: (Composer, Int) -> Unit = composableLambdaInstance(1343844058, false) @Composable {
        // The sample pairs status "not_paid" with premio 0.0 to render that state.
        ReceiptBetItem(
            receiptNumber = "123",
            animal = "Minimalitos",
            amount = "12",
            pago = 0.5,
            premio = 0.0,
            status = "not_paid"
        )
    } as (Composer, Int) -> Unit
}
