/*
 * Holds the Lotto100V3 screen's composable lambdas as single shared instances. Three draw the
 * clear, random and select labels from string resources, and three render nothing. One previews
 * Lotto100V3Content with three zero values and no-op callbacks. Public @JvmField fields point at
 * the private lambdas, so callers get the same object on every read.
 */
@file:Suppress("ktlint")

package com.alrovo.cashbox.feature.game.lotto100.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.alrovo.cashbox.R

internal object ComposableSingletonsLotto100V3ScreenKt {
    private val clearButtonLambda: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.clear)) }
    private val randomButtonLambda: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.random)) }
    private val selectButtonLambda: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.select)) }
    private val emptyContent1: @Composable () -> Unit = {}
    private val emptyContent2: @Composable () -> Unit = {}
    private val emptyContent3: @Composable () -> Unit = {}
    private val lotto100V3ContentLambda: @Composable () -> Unit = { Lotto100V3Content(values = listOf(0, 0, 0), onValueChange = {}, onDisplayClick = {}, onSelect = {}) }

    /**
     * All three numbered fields render nothing, so which empty lambda backs which field does not
     * change the output.
     */
    @JvmField val lambda_1976156227: @Composable () -> Unit = emptyContent2
    @JvmField val lambda_2093792996: @Composable () -> Unit = emptyContent3

    @JvmField val lambda_2049955948: @Composable () -> Unit = emptyContent1

    @JvmField val clearButtonContent: @Composable RowScope.() -> Unit = clearButtonLambda

    @JvmField val selectButtonContent: @Composable RowScope.() -> Unit = selectButtonLambda

    @JvmField val randomButtonContent: @Composable RowScope.() -> Unit = randomButtonLambda

    @JvmField val previewContent: @Composable () -> Unit = lotto100V3ContentLambda
}
