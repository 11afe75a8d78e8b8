/*
 * A parsed bet is one of three cases, holding one, two or three Ints.
 */
package com.alrovo.cashbox.feature.betting.presentation

sealed class ParsedBet {
    data class Win(val p1: Int) : ParsedBet()
    data class Exacta(val p1: Int, val p2: Int) : ParsedBet()
    data class Trifecta(val p1: Int, val p2: Int, val p3: Int) : ParsedBet()
}
