/*
 * Runs block and turns any client-error response exception into a null result instead of a throw,
 * while other exceptions still propagate.
 */
package com.alrovo.cashbox.http

import io.ktor.client.plugins.ClientRequestException

// Executes onAuthError if receive an ClientRequestException with 401, 403 or 422
public suspend inline fun <T> handleIfAuthError(
    crossinline onAuthError: () -> Unit,
    crossinline block: suspend () -> T
): T? {
    return try {
        block()
    } catch (e: ClientRequestException) {
        if (e.response.status.value in listOf(401, 403, 422)) onAuthError()
        null
    }
}
