package com.alrovo.cashbox.http.api

import kotlinx.serialization.Serializable

/**
 * result is false when the receipt could not be paid out.
 */
@Serializable
data class PayoutResponse(
    val result: Boolean
)
