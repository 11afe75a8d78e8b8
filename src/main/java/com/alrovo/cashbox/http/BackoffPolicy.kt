/*
 * Computes retry delays that grow exponentially from initialMs per attempt, capped at maxMs, then
 * adds random jitter.
 */
package com.alrovo.cashbox.http

import kotlin.math.pow

data class BackoffPolicy(
    val initialMs: Long = 500,  // time initial waiting
    val multiplier: Double = 2.0,  // backoff multiplier
    val maxMs: Long = 30_000,   // max waiting
    val jitterMs: Long = 300 // random jitter
) {
    fun delayForAttempt(attempt: Int): Long {
        // attempt: 1,2,3...
        val base = (initialMs * multiplier.pow((attempt - 1).toDouble())).toLong()
        // E.g. attempt 3 gives 2000 ms, while attempt 8 gives 64000, capped to 30000; jitter is
        // added after the cap.
        val capped = base.coerceAtMost(maxMs)
        val jitter = if (jitterMs > 0) (0..jitterMs).random() else 0L
        return capped + jitter
    }
}
