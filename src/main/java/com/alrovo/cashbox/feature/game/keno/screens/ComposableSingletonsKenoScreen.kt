package com.alrovo.cashbox.feature.game.keno.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.alrovo.cashbox.R

/**
 * Composable lambdas kept as static fields, so every recomposition reuses the same instances
 * instead of allocating new ones.
 */
internal object ComposableSingletonsKenoScreen {

    @JvmField
    var lambda243003649: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.confirm)) }

    @JvmField
    var lambda90167243: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.clear)) }

    // Preview content: the first two parameters keep their defaults
    @JvmField
    var lambda1944105624: @Composable () -> Unit = {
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
