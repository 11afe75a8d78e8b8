package com.alrovo.cashbox.http.api

import kotlinx.serialization.Serializable

/**
 * Request para cancelar recibos/fichas
 */
@Serializable
data class CancelReceiptRequest(
    val id: String,
    val code: String
)
