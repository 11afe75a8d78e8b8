package com.alrovo.cashbox.utils

import androidx.compose.ui.graphics.Color

object RouletteColor {
    /**
     * Opaque ARGB values.
     */
    val Black = Color(0xFF333333)
    val Red = Color(0xFFE53935)
}
