package com.alrovo.cashbox.http.serialization

import kotlinx.serialization.Serializable

/**
 * Response of the make-receipt request.
 * Uses BooleanOrIntAsBooleanSerializer for 'result'.
 */
@Serializable
data class MakeReceiptResponse(
    @Serializable(with = BooleanOrIntAsBooleanSerializer::class)
    val result: Boolean,
    val message: String? = null,
    val receipt: String? = null,
    val html: String? = null
)
