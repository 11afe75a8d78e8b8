/*
 * Lists the game kinds; UNKNOWN absorbs names no other entry matches.
 */
package com.alrovo.cashbox.http.serialization

enum class GameType {
    ROULETTE,
    ROULETTE13,
    RACE6,
    RACE8,
    RACE7,
    KENO,
    PICK,
    LOTTO100,
    LOTOX,
    RACE82,
    LOTTO100V3,
    UNKNOWN // Fallback
}
