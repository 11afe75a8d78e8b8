/*
 * Holds the current session's options as one observable value, null until start and after clear;
 * edits replace the whole value with a copy, and the two flags read bill option strings from it.
 */
package com.alrovo.cashbox.utils

import com.alrovo.cashbox.models.SessionOptions
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

object SessionStore {
    private val _options = MutableStateFlow<SessionOptions?>(null)
    val options: StateFlow<SessionOptions?> = _options

    fun start(
        billOptions: List<String> = emptyList(),
        timezone: String = "UTC-5"
    ) {
        _options.value = SessionOptions(
            billOptions = billOptions,
            timezone = timezone
        )
    }

    /**
     * False when no session exists or the option string is absent.
     */
    val isDisablePrint: Boolean get() {
        return _options.value?.billOptions?.contains("bill_disable_print_receipt") ?: false
    }

    val isGenerateQR: Boolean get() {
        return _options.value?.billOptions?.contains("bill_gen_qr") ?: false
    }

    /**
     * Does nothing while no session is started, since a null value stays null.
     */
    fun update(transform: (SessionOptions) -> SessionOptions) {
        _options.value = _options.value?.let(transform)
    }

    fun setTimezone(timezone: String) {
        update { it.copy(timezone = timezone) }
    }

    fun setBillOptions(options: List<String>) {
        update { it.copy(billOptions = options) }
    }

    fun clear() {
        _options.value = null
    }
}
