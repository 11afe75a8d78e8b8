package com.alrovo.cashbox.utils

import androidx.compose.ui.graphics.Color

object RouletteColor {
    /**
     * Opaque ARGB values.
     */
    val Black = Color(0xFF333333)
    val Red = Color(0xFFE53935)
}

// The red numbers of a roulette wheel; every other number but 0 and 00 is black.
private val redNumbers = setOf(1, 3, 5, 7, 9, 12, 14, 16, 18, 19, 21, 23, 25, 27, 30, 32, 34, 36)

/**
 * The colour of a roulette number given as text: green for "0" and "00", red or black otherwise.
 */
fun getRouletteNumColor(id: String): Color = when {
    id == "0" || id == "00" -> Color(0xFF2E7D32)
    id.toIntOrNull() in redNumbers -> RouletteColor.Red
    else -> RouletteColor.Black
}
