/*
 * Holds the state of a last-events screen and fills it from CashierApi calls run in
 * viewModelScope. Both refetch and search first mark the state loading and clear the error, cancel
 * the tracked job, then replace the whole State on success or failure. Only one job is kept, so
 * the request started last sets the state. The companion factory builds the view model around a
 * given api.
 */
package com.alrovo.cashbox.feature.events.presentation

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.alrovo.cashbox.http.api.CashierApi
import com.alrovo.cashbox.http.serialization.LastEvent
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class LastEventsViewModel(val api: CashierApi) : ViewModel() {

    /**
     * isLoading defaults to true, so a fresh view model reports loading before any request runs.
     */
    data class State(
        val isLoading: Boolean = true,
        val events: List<LastEvent> = emptyList(),
        val error: String? = null,
    )

    /**
     * A Compose MutableState, so composables reading it recompose whenever a new State is
     * assigned.
     */
    var state: MutableState<State> = mutableStateOf(State())
        private set

    private var job: Job? = null

    /** Replaces the list with the latest block of events */
    fun refetch(gameId: String) {
        state.value = state.value.copy(isLoading = true, error = null)
        // An earlier request still running is cancelled, so only the latest one sets the state.
        job?.cancel()
        job = viewModelScope.launch {
            // runCatching also catches CancellationException; rethrowing it lets a cancelled job
            // end without overwriting the newer request's state.
            runCatching { api.fetchLastEvents(gameId) }
                .onSuccess { events -> state.value = State(isLoading = false, events = events) }
                .onFailure { e ->
                    if (e is CancellationException) throw e
                    e.printStackTrace()
                    // The list is cleared on failure, and a null exception message falls back to
                    // "Unknown error".
                    state.value = State(isLoading = false, events = emptyList(), error = e.message ?: "Unknown error")
                }
        }
    }

    /** Search by id → will replace the list with exactly 1 event (if found) */
    fun search(gameId: String, eventId: String) {
        state.value = state.value.copy(isLoading = true, error = null)
        job?.cancel()
        job = viewModelScope.launch {
            runCatching { api.fetchEventResult(gameId, eventId) }
                .onSuccess { event ->
                    state.value = State(isLoading = false, events = listOf(event))
                }
                .onFailure { e ->
                    if (e is CancellationException) throw e
                    e.printStackTrace()
                    // Any failure, including a network error, is reported as "Event not found".
                    state.value = State(isLoading = false, events = emptyList(), error = "Event not found")
                }
        }
    }

    companion object {
        /**
         * modelClass is ignored: the factory always returns a LastEventsViewModel, cast unchecked
         * to T.
         */
        fun factory(api: CashierApi): ViewModelProvider.Factory =
            object : ViewModelProvider.Factory {
                override fun <T : ViewModel> create(modelClass: Class<T>): T {
                    @Suppress("UNCHECKED_CAST")
                    return LastEventsViewModel(api) as T
                }
            }
    }
}
