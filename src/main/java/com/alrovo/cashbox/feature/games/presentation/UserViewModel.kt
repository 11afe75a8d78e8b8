package com.alrovo.cashbox.feature.games.presentation

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.alrovo.cashbox.config.Configuration
import com.alrovo.cashbox.http.api.CashierApi
import io.ktor.client.plugins.ClientRequestException
import kotlinx.coroutines.launch

/**
 * UserViewModel: loads the current user's balance from the Cashier API.
 */
class UserViewModel(
    private val api: CashierApi
) : ViewModel() {

    /**
     * Observable state exposed to the UI.
     */
    data class State(
        val isLoading: Boolean = true,
        val username: String = Configuration.user.login,
        val balance: Double = 0.0,
        val error: String? = null,
        val isAuthError: Boolean = false
    )

    /** Current state backed by Compose's mutableState. */
    var state: MutableState<State> = mutableStateOf(State())
        private set

    init {
        // Loading starts on creation, which matches State's isLoading default of true.
        refresh()
    }

    /**
     * Fetches balance from the server and updates [state].
     * Called during init and can be retriggered by the UI.
     */
    fun refresh() {
        // Clears any earlier error and shows loading before the request, so a retry from the UI
        // resets the error view.
        state.value = state.value.copy(isLoading = true, error = null)
        viewModelScope.launch {
            try {
                val response = api.fetchBalance()
                val balanceNum = response.balanceNum
                // A fresh State also resets isAuthError to false after a successful fetch.
                state.value = State(
                    isLoading = false,
                    username = Configuration.user.login,
                    balance = balanceNum,
                    error = null
                )
            } catch (ex: ClientRequestException) {
                val code = ex.response.status.value
                // 401, 403 and 422 set isAuthError; other client error codes show their message.
                if (code in listOf(401, 403, 422)) {
                    state.value = state.value.copy(
                        isLoading = false,
                        isAuthError = true
                    )
                } else {
                    state.value = state.value.copy(
                        isLoading = false,
                        error = ex.message ?: "Unknown error"
                    )
                }
            } catch (ex: Throwable) {
                // Any other failure resets the username to "unknown" and shows the exception
                // message.
                state.value = State(
                    isLoading = false,
                    username = "unknown",
                    balance = 0.0,
                    error = ex.message ?: "Unknown error"
                )
            }
        }
    }

    companion object {
        /**
         * Factory for manual DI. Provide an instance of [CashierApi] to construct this ViewModel.
         */
        fun factory(api: CashierApi): ViewModelProvider.Factory = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                return UserViewModel(api) as T
            }
        }
    }
}
