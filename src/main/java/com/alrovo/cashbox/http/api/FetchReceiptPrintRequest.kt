/*
 * Serializable body with an id and a type, whose JSON keys are the property names unchanged.
 */
package com.alrovo.cashbox.http.api

import kotlinx.serialization.Serializable

@Serializable
data class FetchReceiptPrintRequest(
    val id: String,
    val type: String,
)
