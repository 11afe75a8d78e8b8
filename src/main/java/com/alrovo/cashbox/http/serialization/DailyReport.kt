/*
 * Holds a daily cash report decoded from JSON with kotlinx.serialization, giving totals in, totals
 * out, pending payouts and balance, each as a number and as a preformatted string.
 */
package com.alrovo.cashbox.http.serialization

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so a missing key decodes as 0.0 or "0.00" instead of failing, and
 * each number and its "_formatted" string are read separately without one being derived from the
 * other.
 */
@Serializable
data class DailyReport(
    @SerialName("sum_in_all") val sumInAll: Double = 0.0,
    @SerialName("sum_in_all_formatted") val sumInAllFormatted: String = "0.00",
    @SerialName("sum_out_all") val sumOutAll: Double = 0.0,
    @SerialName("sum_out_all_formatted") val sumOutAllFormatted: String = "0.00",
    @SerialName("sum_payout_all_pend") val sumPayoutAllPend: Double = 0.0,
    @SerialName("sum_payout_all_pend_formatted") val sumPayoutAllPendFormatted: String = "0.00",

    @SerialName("balance_all") val balanceAll: Double = 0.0,
    @SerialName("balance_all_formatted") val balanceAllFormatted: String = "0.00"
)
