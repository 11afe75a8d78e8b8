/*
 * Names the skins that LastEventItemContent passes to EventCard for each event.
 */
package com.alrovo.cashbox.feature.events.screens

enum class EventSkin { MINIMALITOS, LOTTO100, LOTTO100V3, ANIMALITOS, UNKNOWN }
