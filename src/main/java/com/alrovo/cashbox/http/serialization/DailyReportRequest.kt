package com.alrovo.cashbox.http.serialization

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Both bounds go as "dd.MM.yyyy HH:mm" text under the same keys as the receipts list request.
 */
@Serializable
data class DailyReportRequest(
    @SerialName("date_start") val fromDate: String,
    @SerialName("date_end") val toDate: String,
)
