/*
 * Enumerates None plus a date and a time entry for each range end.
 */
package com.alrovo.cashbox.feature.report.ui

enum class Sheet { None, StartDate, StartTime, EndDate, EndTime }
