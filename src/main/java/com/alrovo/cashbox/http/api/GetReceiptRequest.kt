/*
 * Serializable body with one required string field, rid; decoding fails if it is absent.
 */
package com.alrovo.cashbox.http.api

import kotlinx.serialization.Serializable

@Serializable
data class GetReceiptRequest(
    val rid: String
)
