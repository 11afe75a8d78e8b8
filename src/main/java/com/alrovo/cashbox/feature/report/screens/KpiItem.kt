/*
 * One KPI entry: title, numeric value, and an optional accent flag.
 */
package com.alrovo.cashbox.feature.report.screens

data class KpiItem(val title: String, val value: Double, val accent: Boolean = false)
