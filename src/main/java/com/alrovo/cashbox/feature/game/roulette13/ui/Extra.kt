/*
 * Names the seven extra bet options; ExtrasPane receives a set of them as enabled.
 */
package com.alrovo.cashbox.feature.game.roulette13.ui

enum class Extra {
    ODD, DOZENS, SECTORS, HALF, COLORS, HALF_COLORS, MIRRORED
}
