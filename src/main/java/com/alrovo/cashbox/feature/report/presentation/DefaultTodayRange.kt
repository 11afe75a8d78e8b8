/*
 * Computes today's range from a Calendar set back to local midnight.
 */
package com.alrovo.cashbox.feature.report.presentation

import com.alrovo.cashbox.feature.report.ui.DateTimeRangeMs
import java.util.Calendar

/**
 * Today from 00:00:00.000 to 23:59:59.999 in the device's time zone; both bounds are inclusive.
 */
fun defaultTodayRange(): DateTimeRangeMs {
    val c = Calendar.getInstance().apply {
        set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
    }
    val start = c.timeInMillis
    // Adding a calendar day, rather than a fixed 86,400,000 ms, keeps the end correct on days that
    // daylight saving makes 23 or 25 hours long.
    c.add(Calendar.DAY_OF_MONTH, 1)
    return DateTimeRangeMs(start, c.timeInMillis - 1)
}
