package com.alrovo.cashbox.feature.game.lotto100.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material.icons.filled.ArrowDropUp
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

/**
 * Stable lambda instances for composables in Lotto100ValueCounter.kt.
 */
internal object ComposableSingletonsLotto100ValueCounter {

    /**
     * Stable lambda for ArrowDropUp icon button in RowScope.
     * Stateless singleton used in Lotto100ValueCounter
     */
    val arrowUpIcon: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Default.ArrowDropUp,
            contentDescription = null
        )
    }

    /**
     * Stable lambda for ArrowDropDown icon button in RowScope.
     * Stateless singleton used in Lotto100ValueCounter
     */
    val arrowDownIcon: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Default.ArrowDropDown,
            contentDescription = null
        )
    }

    /**
     * Stable lambda for Lotto100ValueCounter with default values.
     * Stateless singleton used in Lotto100ValueCounter
     */
    val counter: @Composable () -> Unit = {
        Lotto100ValueCounter(
            value = 0,
            isSelected = false,
            onDisplayClick = { },
            onValueChange = {}
        )
    }
}
