/*
 * Response body pairing a boolean result with a message string, via kotlinx.serialization.
 */
package com.alrovo.cashbox.http.api

import kotlinx.serialization.Serializable

@Serializable
data class MakeReceiptCopyResponse(
    val result: Boolean,
    val message: String
)
