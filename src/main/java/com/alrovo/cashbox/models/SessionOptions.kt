/*
 * Serializable session settings; when decoding, omitted fields fall back to no bill options and
 * the timezone string "UTC-5".
 */
package com.alrovo.cashbox.models

import kotlinx.serialization.Serializable

@Serializable
data class SessionOptions(
    val billOptions: List<String> = emptyList(),
    val timezone: String = "UTC-5"
)
