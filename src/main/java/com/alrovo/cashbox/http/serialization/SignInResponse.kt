/*
 * Holds the sign-in reply's currency, username, timezone and bill groups, decoded via
 * kotlinx.serialization.
 */
package com.alrovo.cashbox.http.serialization

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A payload without "bill_groups" decodes to an empty list; the other three fields are required.
 */
@Serializable
data class SignInResponse(
    val currency: String,
    val username: String,
    @SerialName("bill_groups") val billGroups: List<String> = listOf(),
    val timezone: String
)
