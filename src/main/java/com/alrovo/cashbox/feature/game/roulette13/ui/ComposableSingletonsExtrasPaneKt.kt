package com.alrovo.cashbox.feature.game.roulette13.ui

import androidx.compose.runtime.Composable

/**
 * Passes all seven Extra values as enabled with two fixed selections; onToggle does nothing,
 * so taps never change what is shown.
 */
internal object ComposableSingletonsExtrasPane {

    // ExtrasPane con valores de ejemplo
    internal val extrasPanePreview: @Composable () -> Unit = {
        val selectedExtras = setOf<String>("1", "2")
        val enabledExtras  = setOf<Extra>(
            Extra.ODD, Extra.HALF, Extra.COLORS, Extra.DOZENS,
            Extra.SECTORS, Extra.HALF_COLORS, Extra.MIRRORED
        )

        ExtrasPane(
            selected = selectedExtras,
            enabled  = enabledExtras,
            onToggle  = { },
        )
    }
}
