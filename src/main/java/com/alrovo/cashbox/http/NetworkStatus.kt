/*
 * Holds one process-wide unstable-network flag, starting false, that is set through setUnstable
 * and observed read-only through the unstable flow.
 */
package com.alrovo.cashbox.http

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

object NetworkStatus {
    private val _unstable = MutableStateFlow(false)
    val unstable: StateFlow<Boolean> = _unstable.asStateFlow()
    fun setUnstable(value: Boolean) { _unstable.value = value }
}
