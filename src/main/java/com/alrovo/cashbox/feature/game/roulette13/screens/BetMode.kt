package com.alrovo.cashbox.feature.game.roulette13.screens

/** Whether a pick is one of the game's numbers or one of its extra bets. */
enum class BetMode { Numbers, Extra }
