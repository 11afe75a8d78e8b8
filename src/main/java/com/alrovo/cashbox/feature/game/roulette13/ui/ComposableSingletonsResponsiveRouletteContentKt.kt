package com.alrovo.cashbox.feature.game.roulette13.ui

import androidx.compose.runtime.Composable
import com.alrovo.cashbox.feature.game.roulette13.screens.BetMode

/**
 * Numbers mode with fixed selections; every callback is empty, so clicks and mode
 * changes never alter the rendered state.
 */
internal object ComposableSingletonsResponsiveRouletteContent {

    // Contenido responsivo con valores de ejemplo
    internal val responsiveRouletteContentPreview: @Composable () -> Unit = {
        ResponsiveRouletteContent(
            isDoubleZero = false,
            mode = BetMode.Numbers,
            skin = Skin.ANIMALITOS,
            items = 12,
            selectedNumbers = setOf("1", "2", "3"),
            selectedExtra = setOf("1", "2"),
            onToggleNumber = { },
            onToggleExtra = { },
            onModeChange = { }
        )
    }
}
