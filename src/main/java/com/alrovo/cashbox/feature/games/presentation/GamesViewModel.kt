/*
 * Holds the games screen state: it loads games from the cashier API, keeps only configured game
 * types or those whose bet alias contains "animalitos", and lists pinned games first. Pinned IDs
 * come from a store flow collected for the view model's lifetime, and each emission re-sorts the
 * current items. Toggling a pin updates state at once and then persists it. A refresh that
 * succeeds replaces the whole state, while failures are sorted into auth errors or error messages.
 */
package com.alrovo.cashbox.feature.games.presentation

import android.util.Log
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.alrovo.cashbox.config.Configuration
import com.alrovo.cashbox.http.api.CashierApi
import com.alrovo.cashbox.http.serialization.Game
import io.ktor.client.plugins.ClientRequestException
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

class GamesViewModel(
    private val api: CashierApi,
    private val pinnedStore: PinnedGamesStore
) : ViewModel() {

    data class State(
        val isLoading: Boolean = true,
        val items: List<Game> = emptyList(),
        val pinnedIds: Set<Int> = emptySet(),
        val error: String? = null,
        val isAuthError: Boolean = false
    )

    /**
     * Every change assigns a new State copy, so observers always see the items, the pins and the
     * flags together.
     */
    val state = mutableStateOf(State())

    init {
        viewModelScope.launch {
            // Emissions can arrive before refresh finishes, so they may sort an empty list;
            // refresh later reads pinnedIds back from state.
            pinnedStore.pinnedIdsFlow.collectLatest { ids ->
                Log.d("PINNED", ids.toString())
                state.value = state.value.copy(
                    items = applyPinnedSort(state.value.items, ids),
                    pinnedIds = ids)
            }
        }
        refresh()
    }

    /**
     * Example: with pins {2} and items b(1), A(2), a(3), the result is A(2), a(3), b(1), because
     * pinned games sort first and the rest sort by lowercase name.
     */
    private fun applyPinnedSort(items: List<Game>, pinned: Set<Int>): List<Game> =
        if (items.isEmpty()) items
        else items.sortedWith(
            compareByDescending<Game> { it.id in pinned }.thenBy { it.displayName.lowercase() }
        )

    fun togglePinned(gameId: Int) {
        viewModelScope.launch {
            val current = state.value.pinnedIds
            // Set plus and minus return new sets, so the set already in state is not mutated.
            val updated = if (gameId in current) current - gameId else current + gameId
            // Optimistic update
            state.value = state.value.copy(
                items = applyPinnedSort(state.value.items, updated),
                pinnedIds = updated)
            pinnedStore.setPinnedIds(updated)
        }
    }

    fun refresh() {
        state.value = state.value.copy(isLoading = true, error = null)
        viewModelScope.launch {
            try {
                val fetched = api.fetchGames()
                Log.d("GAMES", fetched.toString())
                val games = fetched.filter { (Configuration.availableGameTypes.contains(it.gameType) || it.betAliasCode?.contains("animalitos")==true) }

                val pinned = state.value.pinnedIds
                // A fresh State resets any earlier error or isAuthError flag.
                state.value = State(isLoading = false, items = applyPinnedSort(games, pinned), pinnedIds = pinned)
            } catch (e: ClientRequestException) {
                val code = e.response.status.value
                // For these statuses, and for other client errors, the current items stay on
                // screen.
                if (code in listOf(401, 403, 422))
                    state.value = state.value.copy(isLoading = false, isAuthError = true)
                else
                    state.value = state.value.copy(isLoading = false, error = e.message)
            } catch (e: Throwable) {
                // For any other failure, the list is cleared.
                state.value =
                    state.value.copy(isLoading = false, items = emptyList(), error = e.message ?: "Unknown error")
            }
        }
    }

    companion object {
        fun factory(api: CashierApi, pinnedStore: PinnedGamesStore): ViewModelProvider.Factory =
            object : ViewModelProvider.Factory {
                // The factory returns a GamesViewModel whatever class is requested.
                @Suppress("UNCHECKED_CAST")
                override fun <T : ViewModel> create(modelClass: Class<T>): T =
                    GamesViewModel(api, pinnedStore) as T
            }
    }
}
