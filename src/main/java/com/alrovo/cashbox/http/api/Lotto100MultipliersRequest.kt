/*
 * Request body carrying one integer gameId, serialized through kotlinx.serialization.
 */
package com.alrovo.cashbox.http.api

import kotlinx.serialization.Serializable

@Serializable
data class Lotto100MultipliersRequest(
    val gameId: Int
)
