/*
 * Holds one event record; each SerialName maps a snake_case serialized key onto its Kotlin
 * property.
 */
package com.alrovo.cashbox.http.serialization

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only result accepts null, and no property has a default value.
 */
@Serializable
data class Event(
    val id: String,
    @SerialName("event_date")
    val date: String,
    val game: Int,
    val status: String,
    @SerialName("event_result")
    val result: String?,
    @SerialName("public_id")
    val publicId: String,
    @SerialName("event_title")
    val title: String,
    @SerialName("time_to")
    val timeTo: Long,
    @SerialName("is_active_bets")
    val isActiveBets: String
)
