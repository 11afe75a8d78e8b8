/*
 * Holds up to three picked numbers in finishing order; the flags and toPretty classify how they
 * are filled, and isComplete checks them against a Mode.
 */
package com.alrovo.cashbox.feature.game.race.ui

data class Selection(
    val first: Int? = null,
    val second: Int? = null,
    val third: Int? = null
) {
    val isEmpty get() = first == null
    val isSolo get() = first != null && second == null && third == null
    val isExacta get() = first != null && second != null && third == null
    val isTrifecta get() = first != null && second != null && third != null

    fun isComplete(mode: Mode): Boolean = when (mode) {
        Mode.Multi2 -> first != null && second != null
        Mode.Multi3 -> first != null && second != null && third != null
    }
    /**
     * Example: first=3, second=5 gives exacta_3_5; a gap such as first and third only matches no
     * flag and gives an empty string.
     */
    fun toPretty(): String = when {
        isSolo -> "win_$first"
        isExacta -> "exacta_${first}_${second}"
        isTrifecta -> "trifecta_${first}_${second}_$third"
        else -> ""
    }
}
