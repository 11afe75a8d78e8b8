package com.alrovo.cashbox.feature.game.roulette13.ui

import androidx.compose.runtime.Composable
import com.alrovo.cashbox.feature.game.roulette13.screens.BetMode

/**
 * Wide layout in Numbers mode with fixed selections; every callback is empty, so clicks and mode
 * changes never alter the rendered state.
 */
internal object `ComposableSingletons$ResponsiveRouletteContentKt` {

    // Contenido responsivo con valores de ejemplo
    internal val `lambda$-146065067`: @Composable () -> Unit = {
        ResponsiveRouletteContent(
            isWide = true,
            betMode = BetMode.Numbers,
            skin = Skin.ANIMALITOS,
            multiplier = 12,
            selectedNumbers = setOf("1", "2", "3"),
            selectedExtras = setOf("1", "2"),
            onNumberClick = { },
            onToggleExtra = { },
            onModeChange = { }
        )
    }
}
