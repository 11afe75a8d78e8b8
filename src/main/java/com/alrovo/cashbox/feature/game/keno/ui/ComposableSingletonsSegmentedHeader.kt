/*
 * Holds two empty composable lambdas in public fields that can be reassigned.
 */
package com.alrovo.cashbox.feature.game.keno.ui

import androidx.compose.runtime.Composable

internal object ComposableSingletonsSegmentedHeader {

    @JvmField
    var lambda1281351575: @Composable () -> Unit = {}

    @JvmField
    var lambda1712602030: @Composable () -> Unit = {}

}
