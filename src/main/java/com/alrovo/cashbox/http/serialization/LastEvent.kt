/*
 * Holds one event record decoded by kotlinx.serialization, mapping JSON keys event_date and
 * event_date_ts onto eventDate and eventTs.
 */
package com.alrovo.cashbox.http.serialization

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * No field has a default or is nullable, so decoding fails when any key is absent or null.
 */
@Serializable
data class LastEvent(
    val tir: String, val result: String, val status: String,
    @SerialName("event_date")
    val eventDate: String,
    @SerialName("event_date_ts")
    val eventTs: String
)
