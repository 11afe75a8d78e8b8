/*
 * Declares exactly two values, Multi2 and Multi3, with no attached behavior.
 */
package com.alrovo.cashbox.feature.game.race.ui

enum class Mode {
  Multi2,
  Multi3,
}
