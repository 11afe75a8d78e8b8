/*
 * Request body carrying one receipt string, serialized through kotlinx.serialization.
 */
package com.alrovo.cashbox.http.api

import kotlinx.serialization.Serializable

@Serializable
data class MakeReceiptCopyRequest(
    val receipt: String
)
