package com.alrovo.cashbox.feature.receipts.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.QrCode
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Alignment
import androidx.compose.ui.unit.dp

/**
 * The casts from composableLambdaInstance to plain function types cannot be checked at runtime.
 * Keeping each lambda in this object means one instance is reused on every composition.
 */
@Suppress("UNCHECKED_CAST")
internal object `ComposableSingletons$ActionsFooterKt` {
    // Content of the QR button: icon followed by its label
    internal val `lambda$1991359894`: (RowScope, Composer, Int) -> Unit = composableLambdaInstance(1991359894, false) @Composable { _: RowScope ->
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
            // No content description, because the "QR" text beside the icon already labels the
            // button.
            Icon(imageVector = Icons.Default.QrCode, contentDescription = null)
            Text(text = "QR")
        }
    } as (RowScope, Composer, Int) -> Unit

    // Preview of the footer with sample values
    internal val `lambda$1518454628`: (Composer, Int) -> Unit = composableLambdaInstance(1518454628, false) @Composable {
        // Every callback is a no-op, so interacting with the preview never triggers saving,
        // sending or printing.
        ActionsFooter(totalToPay = 4000000000000.0, isSaving = true, isSending = true, isEnvio = false, onMenu = {}, canModify = false, doBlink = false, hasItems = false, onPrint = {}, onQr = {}, isNotLocal = false, onSave = {}, onSendNow = { })
    } as (Composer, Int) -> Unit
}
