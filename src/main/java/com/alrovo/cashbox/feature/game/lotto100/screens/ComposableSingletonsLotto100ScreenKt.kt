/*
 * Keeps the Lotto100 screen's composable lambdas in one shared object, so the screen reuses the
 * same instances instead of building new ones. Three lambdas draw a button label from a string
 * resource inside a RowScope. A fourth previews Lotto100Content at value 0 with callbacks that do
 * nothing. Each public field only exposes one of the private lambdas.
 */
@file:Suppress("ktlint")

package com.alrovo.cashbox.feature.game.lotto100.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.alrovo.cashbox.R

internal object ComposableSingletonsLotto100ScreenKt {
    private val clearButtonLambda: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.clear)) }
    private val randomButtonLambda: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.random)) }
    private val selectButtonLambda: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.select)) }

    // Preview content with no-op callbacks
    private val lotto100ContentLambda: @Composable () -> Unit = {
        Lotto100Content(
            value = 0,
            onValueChange = {},
            onDisplayClick = {},
            onSelect = {},
        )
    }

    @JvmField
    val selectButtonContent: @Composable RowScope.() -> Unit = selectButtonLambda

    @JvmField
    val clearButtonContent: @Composable RowScope.() -> Unit = clearButtonLambda

    @JvmField
    val randomButtonContent: @Composable RowScope.() -> Unit = randomButtonLambda

    @JvmField
    val previewContent: @Composable () -> Unit = lotto100ContentLambda
}
