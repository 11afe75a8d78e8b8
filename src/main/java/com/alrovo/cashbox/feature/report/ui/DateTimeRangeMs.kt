/*
 * Pairs an optional start and end Long time, both defaulting to null.
 */
package com.alrovo.cashbox.feature.report.ui

data class DateTimeRangeMs(
    val startMs: Long? = null,
    val endMs: Long? = null
)
