/*
 * Lists the three extra keno choices that KenoAdditionalAction passes to handleAdditional.
 */
package com.alrovo.cashbox.feature.game.keno.screens

enum class Additional {
    HALF_1, EVENS, HALF_2
}
