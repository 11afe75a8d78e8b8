/*
 * Serializable date-range body whose start and end are written under the keys date_start and
 * date_end.
 */
package com.alrovo.cashbox.http.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class FetchReceiptsRequest(
    @SerialName("date_start")
    val start: String,
    @SerialName("date_end")
    val end: String,
)
