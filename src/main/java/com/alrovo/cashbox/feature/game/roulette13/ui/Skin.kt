/*
 * Visual themes; ANIMALITOS and DEFAULT unlock more extra bets than MINIMALITOS.
 */
package com.alrovo.cashbox.feature.game.roulette13.ui

enum class Skin { ANIMALITOS, MINIMALITOS, DEFAULT }
