/*
 * Loads a game's events, plus multipliers for "lotto100" or "keno" game types, from CashierApi
 * into one Compose state holder. fetchEvents raises the loading flag and runs the requests in
 * viewModelScope. Each write copies the latest State, so the UI recomposes on every change.
 */
package com.alrovo.cashbox.feature.game.presentation

import android.util.Log
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.alrovo.cashbox.http.api.CashierApi
import com.alrovo.cashbox.http.serialization.Event
import io.ktor.client.plugins.ClientRequestException
import kotlinx.coroutines.launch

class GameViewModel(
    private val api: CashierApi
) : ViewModel() {
    /**
     * isLoading starts true and is only cleared when a fetch finishes, while isEventsLoading is
     * raised again on each fetch.
     */
    data class State(
        val isEventsLoading: Boolean = true,
        val isLoading: Boolean = true,
        val events: List<Event> = emptyList(),
        val multipliers: Map<String, Double> = emptyMap(),
        val error: String? = null,
        val isAuthError: Boolean = false
    )

    /**
     * The setter is private, so only this class replaces the snapshot.
     */
    var state = mutableStateOf(State())
        private set

    fun fetchEvents(gameId: Int, gameType: String? = null) {
        state.value = state.value.copy(
            isEventsLoading = true
        )
        viewModelScope.launch {
            try {
                // Events are stored only after any multiplier request succeeds, so a multiplier
                // failure discards them.
                val events = api.fetchEvents(gameId)
                // Any other gameType, including null, skips multipliers and leaves the stored map
                // unchanged.
                if (gameType == "lotto100") {
                    val mult = api.fetchLotto100Multipliers(gameId)
                    state.value =
                        state.value.copy(
                            multipliers = mult
                        )
                }
                if (gameType == "keno") {
                    val mult = api.fetchKenoMultipliers(gameId)
                    state.value =
                        state.value.copy(
                            multipliers = mult
                        )
                    Log.d("MULT", mult.toString())
                }
                // Both loading flags clear together here, while error and isAuthError keep their
                // earlier values.
                state.value =
                    state.value.copy(
                        isEventsLoading = false,
                        isLoading = false,
                        events = events
                    )
            } catch (ex: ClientRequestException) {
                // This clause must come before the generic Exception clause, because
                // ClientRequestException is also an Exception.
                val status = ex.response.status.value
                // 401, 403 and 422 set isAuthError; any other client error status shows its message.
                if (listOf<Int>(401, 403, 422).contains(status)) {
                    state.value =
                        state.value.copy(
                            isEventsLoading = false,
                            isLoading = false,
                            isAuthError = true
                        )
                } else {
                    state.value =
                        state.value.copy(
                            isEventsLoading = false,
                            isLoading = false,
                            error = ex.message ?: "Unknown error"
                        )
                }
            } catch (ex: Exception) {
                // Other failures, such as network errors, clear events, and error is null when the
                // exception has no message.
                Log.e("GameViewModel", "fetchEvents", ex)
                state.value =
                    state.value.copy(
                        isEventsLoading = false,
                        isLoading = false,
                        events = emptyList(),
                        error = ex.message
                    )
            }
        }
    }

    companion object {
        /**
         * Factory to create ViewModel with manual dependency injection
         */
        fun factory(api: CashierApi): ViewModelProvider.Factory {
            return object : ViewModelProvider.Factory {
                /**
                 * modelClass is ignored and a GameViewModel is always returned, so the unchecked
                 * cast holds only when that class is requested.
                 */
                override fun <T : ViewModel> create(modelClass: Class<T>): T {
                    @Suppress("UNCHECKED_CAST")
                    return GameViewModel(api) as T
                }
            }
        }
    }
}
