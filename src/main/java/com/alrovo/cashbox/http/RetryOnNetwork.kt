/*
 * Wraps a suspending call in a retry loop that counts attempts from 1. Each failure is sorted into
 * rethrow-now or retry, and the outcome is recorded in NetworkStatus so other code can show the
 * link as unstable.
 */
package com.alrovo.cashbox.http

import android.content.Context
import android.util.Log
import io.ktor.client.plugins.ClientRequestException
import io.ktor.client.plugins.ServerResponseException
import java.io.IOException
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.delay

/**
 * Runs block, retrying it after network errors (I/O failures and timeouts, 5xx answers) with the
 * delays of policy, at most maxAttempts times in all; the last error is rethrown. While retrying,
 * NetworkStatus reads unstable; a success clears it. A 4xx answer (ClientRequestException) and
 * coroutine cancellation are rethrown at once.
 */
suspend fun <T> retryOnNetwork(
    context: Context,
    maxAttempts: Int = 5,
    policy: BackoffPolicy = BackoffPolicy(),
    block: suspend () -> T
): T {
    var attempt = 1
    while (true) {
        try {
            val result = block()
            NetworkStatus.setUnstable(false)
            return result
        } catch (e: ClientRequestException) {
            throw e
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // Only I/O failures and 5xx answers are retried; any other exception is rethrown
            // without marking the network unstable.
            if (e !is IOException && e !is ServerResponseException) throw e
            NetworkStatus.setUnstable(true)
            // With the default of 5, block runs at most five times with four waits in between. A
            // maxAttempts of 1 or less gives a single attempt.
            if (attempt >= maxAttempts) throw e
            val wait = policy.delayForAttempt(attempt)
            Log.w("NETWORK", "${context.packageName}: attempt $attempt failed (${e.javaClass.simpleName}), retry in $wait ms")
            delay(wait)
            attempt++
        }
    }
}
