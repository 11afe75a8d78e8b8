package com.alrovo.cashbox.http.api

import kotlinx.serialization.Serializable

/**
 * Pays out a receipt; code is sent empty when the receipt asks for none.
 */
@Serializable
data class PayoutRequest(
    val id: String,
    val code: String
)
