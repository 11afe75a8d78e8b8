/*
 * Enumerates three bet modes, in the order Single, Double, Triple.
 */
package com.alrovo.cashbox.feature.game.lotto100.screens

/* ----------------------------- Bet Mode ----------------------------- */

internal enum class Mode {
    Single,
    Double,
    Triple,
}
