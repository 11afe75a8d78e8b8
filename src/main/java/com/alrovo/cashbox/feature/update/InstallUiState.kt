package com.alrovo.cashbox.feature.update

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

object InstallUiState {
    enum class State { IDLE, PENDING_USER_ACTION, INSTALLING, SUCCESS, FAILED }

    private const val PREFS = "updater_install_state"
    private const val KEY_STATE = "state"
    private const val KEY_MSG = "msg"

    private val _state = MutableStateFlow(State.IDLE)
    val state: StateFlow<State> = _state

    private val _message = MutableStateFlow<String?>(null)
    val message: StateFlow<String?> = _message

    fun load(ctx: Context) {
        val sp = prefs(ctx)
        val stored = sp.getString(KEY_STATE, State.IDLE.name) ?: State.IDLE.name
        // A stored name that no longer matches any State falls back to IDLE rather than throwing.
        _state.value = runCatching { State.valueOf(stored) }.getOrElse { State.IDLE }
        _message.value = sp.getString(KEY_MSG, null)
    }

    fun set(ctx: Context, state: State, msg: String? = null) {
        _state.value = state
        _message.value = msg
        // Flows update before the prefs write, which is committed before set returns, so a process
        // killed right after (as on a successful install) keeps it; a null msg removes the key, so
        // load later reads null.
        prefs(ctx).edit(commit = true) { putString(KEY_STATE, state.name); putString(KEY_MSG, msg) }
    }

    fun reset(ctx: Context) = set(ctx, State.IDLE, null)

    private fun prefs(ctx: Context): SharedPreferences =
        ctx.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
}
