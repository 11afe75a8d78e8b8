/*
 * Declares two modes, GENERAL and ADDITIONAL, as a plain enum.
 */
package com.alrovo.cashbox.feature.game.keno.screens

enum class Mode { GENERAL, ADDITIONAL }
