/*
 * Renders one row of a lazy list of last events: the item at the given index becomes an EventCard
 * with its tir, result and date, drawn in the one skin shared by all rows. The index must lie
 * within items.
 */
package com.alrovo.cashbox.feature.events.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.alrovo.cashbox.http.serialization.LastEvent

class LastEventItemContent(private val items: List<LastEvent>, private val skin: EventSkin) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val item = items[index]
        EventCard(item.tir, skin, item.result, item.eventDate)
    }
}
