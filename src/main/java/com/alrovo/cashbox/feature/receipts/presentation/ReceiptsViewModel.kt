/*
 * Loads today's receipts from CashierApi into Compose state, marks the ones whose event animation
 * is still running, sends one receipt's printable HTML to collectors, and cancels a receipt and
 * then reloads the list. Each action runs in viewModelScope and reports through the single State
 * in _state, except print HTML, which goes out through printJobs. HTTP 401, 403 or 422 set
 * isAuthError instead of an error message.
 */
package com.alrovo.cashbox.feature.receipts.presentation

import android.util.Log
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.alrovo.cashbox.feature.report.presentation.defaultTodayRange
import com.alrovo.cashbox.http.api.CashierApi
import com.alrovo.cashbox.http.serialization.Receipt
import com.alrovo.cashbox.utils.SessionStore
import io.ktor.client.plugins.ClientRequestException
import java.util.Date
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch

class ReceiptsViewModel(private val api: CashierApi) : ViewModel() {

    /**
     * Default settings keep no replay, so a print job emitted while nothing collects is lost.
     */
    private val _printJobs = MutableSharedFlow<String>()
    val printJobs: SharedFlow<String> = _printJobs.asSharedFlow()

    // Prepended to every printed receipt to remove page margins
    private val style = """        
            <style>
                @page {
                    size: auto; 
                    margin: 0; 
                    padding: 0;
                }
            </style>
        """


    /**
     * isLoading starts true, so a new view model reads as loading before the first refetch.
     */
    data class State(
        val isCancelPending: Boolean = false,
        val isLoading: Boolean = true,
        val isPrintLoading: Boolean = false,
        val receipts: List<Receipt> = emptyList(),
        val error: String? = null,
        val isAuthError: Boolean = false
    )

    /**
     * Every update replaces the whole State, through copy or a new instance.
     */
    private val _state = mutableStateOf(State())
    val state = _state

    /**
     * A gameName of "all" keeps every receipt. Any other value, including the default null, keeps
     * only receipts whose gameName equals it.
     */
    fun refetch(gameName: String? = null) {
        // Reinicia estado y comienza carga
        _state.value = _state.value.copy(isLoading = true, receipts = emptyList(), error = null)

        viewModelScope.launch {
            try {
                val range = defaultTodayRange()
                // If the range lacks a start or an end, the coroutine ends here with isLoading
                // still true and the list empty.
                val startMs = range.startMs ?: return@launch
                val endMs = range.endMs ?: return@launch
                Log.d("REFETCH", gameName.toString())
                val all = api.fetchReceipts(Date(startMs), Date(endMs))
                val filtered = all.filter { gameName == "all" || it.gameName == gameName }
                val nowMs = System.currentTimeMillis()
                // Receipts whose event animation is still running are shown as playing, without payout
                filtered.forEach { receipt ->
                    val startMs = receipt.eventDate * 1000L
                    val endMs = startMs + (receipt.animationDuration.coerceAtLeast(10) * 1000L)
                    if (nowMs in startMs..endMs) {
                        // The fetched Receipt objects are changed in place before they reach the
                        // state.
                        receipt.status = "playing"
                        receipt.sumPayout = null
                    }
                }
                // A fresh State resets isAuthError, isPrintLoading and isCancelPending to their
                // defaults.
                _state.value = State(
                    isLoading = false,
                    receipts = filtered,
                    error = null
                )
            } catch (e: ClientRequestException) {
                // Only these statuses flag an auth error. Other client errors are kept for display.
                if (e.response.status.value in listOf(
                        401, 403, 422
                    )
                ) _state.value = _state.value.copy(isLoading = false, isAuthError = true)
                else _state.value = _state.value.copy(isLoading = false, error = e.message ?: "Unknown error")
            } catch (t: Throwable) {
                t.printStackTrace()
                // Any other failure clears the list and resets all flags.
                _state.value = State(
                    isLoading = false, receipts = emptyList(), error = t.message ?: "Unknown error"
                )
            }
        }
    }

    fun fetchPrint(id: String) {
        _state.value = _state.value.copy(isPrintLoading = true)
        viewModelScope.launch {
            try {
                // When printing is disabled, nothing is fetched or emitted, and only
                // isPrintLoading toggles.
                if (!SessionStore.isDisablePrint) {
                    val html = api.fetchReceiptPrint(id)
                    _printJobs.emit(style + html)
                }
            } catch (t: ClientRequestException) {
                // Non-auth client errors and other failures leave no error in the state.
                if (t.response.status.value in listOf(
                        401, 403, 422
                    )
                ) _state.value = _state.value.copy(isAuthError = true)
            } catch (t: Throwable) {
                t.printStackTrace()
            } finally {
                _state.value = _state.value.copy(isPrintLoading = false)
            }
        }
    }

    fun cancelReceipt(id: String, gameName: String?) {
        _state.value = _state.value.copy(isCancelPending = true)
        viewModelScope.launch {
            try {
                // On success, refetch reloads the list. Cancel failures other than auth errors
                // surface only through the Throwable branch below.
                api.cancelReceipt(id)
                // refetch launches its own coroutine, so isCancelPending clears before the reload
                // finishes. The list keeps the game it was showing.
                refetch(gameName)
            } catch (t: ClientRequestException) {
                if (t.response.status.value in listOf(
                        401, 403, 422
                    )
                ) _state.value = _state.value.copy(isAuthError = true)
            } catch (t: Throwable) {
                t.printStackTrace()
                _state.value = _state.value.copy(error = t.message ?: "Unknown error")
            } finally {
                _state.value = _state.value.copy(isCancelPending = false)
            }
        }
    }

    companion object {
        /**
         * Returns a ReceiptsViewModel whatever modelClass is requested, and it shares the given
         * api.
         */
        fun factory(api: CashierApi): ViewModelProvider.Factory = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T = ReceiptsViewModel(api) as T
        }
    }
}
