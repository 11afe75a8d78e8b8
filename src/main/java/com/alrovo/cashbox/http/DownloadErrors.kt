/*
 * Turns a download failure into a short user-facing message. HTTP response exceptions report their
 * status code; timeouts, DNS failures and cancellation get fixed text; anything else falls back to
 * its message or toString.
 */
package com.alrovo.cashbox.http

import io.ktor.client.network.sockets.ConnectTimeoutException
import io.ktor.client.plugins.ClientRequestException
import io.ktor.client.plugins.RedirectResponseException
import io.ktor.client.plugins.ServerResponseException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.CancellationException

object DownloadErrors {
    /**
     * Coroutine cancellation also lands in the Cancelled branch, since on the JVM Kotlin's
     * CancellationException is this same type.
     */
    fun friendly(e: Throwable): String = when (e) {
        is ClientRequestException    -> "Client error ${e.response.status.value}"
        is ServerResponseException   -> "Server error ${e.response.status.value}"
        is RedirectResponseException -> "Unexpected redirect ${e.response.status.value}"
        is SocketTimeoutException -> "Network timeout"
        is ConnectTimeoutException -> "Connect timeout"
        is UnknownHostException -> "Unknown host / DNS error"
        is CancellationException -> "Cancelled"
        else -> e.message ?: e.toString()
    }
}
