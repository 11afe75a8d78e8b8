/*
 * Holds shared composable lambdas for the keno screen: labels for the confirm and clear buttons,
 * resolved from string resources on each composition, and a preview that draws KenoContent with
 * empty selections and no-op callbacks.
 */
package com.alrovo.cashbox.feature.game.keno.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.alrovo.cashbox.R

internal object ComposableSingletonsKenoScreen {

    /**
     * Has a RowScope receiver so it fits a Material3 button's content slot.
     */
    @JvmField
    var confirmButtonContent: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.confirm)) }

    @JvmField
    var clearButtonContent: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.clear)) }

    // Preview content: the first two parameters keep their defaults
    @JvmField
    var previewContent: @Composable () -> Unit = {
        KenoContent(
            selected = emptySet(),
            additional = emptySet(),
            onToggleNumber = {},
            onClear = {},
            onConfirm = {},
            onAdditional = {}
        )
    }

}
