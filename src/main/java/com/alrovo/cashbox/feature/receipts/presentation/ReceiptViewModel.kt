/*
 * Loads one receipt and its bets into a single Compose state and runs the print, copy, payout and
 * cancel actions on it. Each action raises its own pending flag, works in viewModelScope and
 * clears the flag in finally. Printable HTML goes out through printJobs with a page style in front
 * of it. After a successful copy, payout or cancel, fetch runs again to reload the receipt. In
 * each action's ClientRequestException handler, responses with status 401, 403 or 422 set
 * isAuthError.
 */
package com.alrovo.cashbox.feature.receipts.presentation

import android.util.Log
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.alrovo.cashbox.http.api.CashierApi
import com.alrovo.cashbox.http.serialization.Receipt
import com.alrovo.cashbox.http.serialization.ReceiptBet
import com.alrovo.cashbox.utils.SessionStore
import io.ktor.client.plugins.ClientRequestException
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch

class ReceiptViewModel(private val api: CashierApi) : ViewModel() {
    fun fetch(id: String) {
        // Clears data and error before the requests start, so the screen shows loading rather than
        // the previous receipt.
        state.value = state.value.copy(isLoading = true, data = null, error = null)

        viewModelScope.launch {
            try {
                val receipt = api.fetchReceipt(id)
                // The two requests run one after the other, and a failure in either one skips
                // every state write below.
                val bets = api.fetchReceiptBets(id)

                val now = System.currentTimeMillis()
                // eventDate is read as seconds. For example, eventDate 1000 with animationDuration
                // 5 is raised to a 10 second minimum, which gives a window of 1,000,000 to
                // 1,010,000 ms.
                val eventStartMs = receipt.eventDate * 1000L
                val duration = receipt.animationDuration.coerceAtLeast(10)
                val animationEndMs = eventStartMs + (duration * 1000L)

                // The range is inclusive at both ends, so the exact start and end milliseconds
                // both count as playing.
                val isPlaying = now in eventStartMs..animationEndMs

                // While the event animation is still running, hide the outcome
                if (isPlaying) {
                    // Changes the fetched objects in place before they are stored in state.
                    receipt.status = "playing"
                    receipt.sumPayout = null
                    bets.forEach { bet ->
                        bet.status = "playing"
                        bet.payout = null
                    }
                }

                Log.d("ReceiptViewModel", "bets: $bets")
                // Builds a new State rather than a copy, so every other flag, isAuthError
                // included, goes back to its default.
                state.value = State(isLoading = false, data = receipt, bets = bets)
            } catch (e: ClientRequestException) {
                // 401, 403 and 422 raise isAuthError; other client errors are kept for display.
                if (e.response.status.value in listOf(401, 403, 422)) state.value = state.value.copy(isLoading = false, isAuthError = true)
                else state.value = state.value.copy(isLoading = false, error = e.message ?: "Unknown error")
            } catch (e: Throwable) {
                // Replaces the whole state, which drops the receipt and empties the bets.
                e.printStackTrace()
                state.value = State(
                    isLoading = false,
                    data = null,
                    bets = emptyList(),
                    error = e.message ?: "Unknown error"
                )
            }
        }
    }

    /**
     * isLoading defaults to true, so the first render shows loading before any fetch finishes.
     */
    data class State(
        val isLoading: Boolean = true,
        val isPrintLoading: Boolean = false,
        val isCancelPending: Boolean = false,
        val isCopyLoading: Boolean = false,
        val isPayoutPending: Boolean = false,
        val data: Receipt? = null,
        val bets: List<ReceiptBet> = emptyList(),
        val error: String? = null,
        val isAuthError: Boolean = false,
    )

    /**
     * Only this class can assign the state. Every change swaps in a new State value so Compose
     * sees the update.
     */
    var state = mutableStateOf(State())
        private set

    fun fetchPrint(id: String) {
        state.value = state.value.copy(isPrintLoading = true)

        viewModelScope.launch {
            try {
                // When printing is disabled, no request is made and finally still clears the flag.
                if (!SessionStore.isDisablePrint) {
                    val html = api.fetchReceiptPrint(id)
                    // emit suspends until active collectors take the HTML. With no collector
                    // active, the HTML is not kept.
                    _printJobs.emit("$style$html")
                }
            } catch (e: ClientRequestException) {
                // Any other client error leaves the state as it was, apart from the flag that
                // finally clears.
                if (e.response.status.value in listOf(401, 403, 422)) state.value =
                    state.value.copy(isAuthError = true)
            } catch (e: Throwable) {
                e.printStackTrace()
            } finally {
                state.value = state.value.copy(isPrintLoading = false)
            }
        }
    }

    fun makeCopy(id: String, onQrShow: (String) -> Unit = {}) {
        state.value = state.value.copy(isCopyLoading = true)

        viewModelScope.launch {
            try {
                // The message field of the response is used as the new copy's id.
                val newCopyId = api.makeReceiptCopy(id).message
                // With QR generation on, only the callback runs: nothing is printed and nothing is
                // reloaded.
                if (SessionStore.isGenerateQR) onQrShow(newCopyId)
                else {
                    if (!SessionStore.isDisablePrint) {
                        val html = api.fetchReceiptPrint(newCopyId)
                        _printJobs.emit("$style$html")
                    }
                    // fetch starts its own coroutine, so finally clears isCopyLoading while the
                    // new copy is still loading.
                    fetch(newCopyId)
                }
            } catch (e: ClientRequestException) {
                if (e.response.status.value in listOf(401, 403, 422)) state.value =
                    state.value.copy(isAuthError = true)
            } catch (e: Throwable) {
                e.printStackTrace()
            } finally {
                state.value = state.value.copy(isCopyLoading = false)
            }
        }
    }

    fun payout(id: String, print: Boolean = false) {
        state.value = state.value.copy(isPayoutPending = true)

        viewModelScope.launch {
            try {
                // A request that throws skips the print and the reload.
                val res = api.payout(id).result
                // A false result becomes a Throwable, which the general catch keeps for display.
                if (!res) throw Throwable("Unable to payout")
                if (print && !SessionStore.isDisablePrint) {
                    val html = api.fetchReceiptPrint(id)
                    _printJobs.emit("$style$html")
                }
                // Reloads the receipt so its status and payout come from the server after the
                // payout.
                fetch(id)
            } catch (e: ClientRequestException) {
                if (e.response.status.value in listOf(401, 403, 422)) state.value =
                    state.value.copy(isAuthError = true)
            } catch (e: Throwable) {
                e.printStackTrace()
                state.value = state.value.copy(error = e.message ?: "Unknown error")
            } finally {
                state.value = state.value.copy(isPayoutPending = false)
            }
        }
    }

    fun cancel(id: String) {
        state.value = state.value.copy(isCancelPending = true)

        viewModelScope.launch {
            try {
                api.cancelReceipt(id)
                // Runs only if cancelReceipt returns without throwing.
                fetch(id)
            } catch (e: ClientRequestException) {
                if (e.response.status.value in listOf(401, 403, 422)) state.value =
                    state.value.copy(isAuthError = true)
            } catch (e: Throwable) {
                e.printStackTrace()
                state.value = state.value.copy(error = e.message ?: "Unknown error")
            } finally {
                state.value = state.value.copy(isCancelPending = false)
            }
        }
    }


    companion object {
        /**
         * create returns a ReceiptViewModel whatever modelClass asks for, which is why the cast is
         * unchecked.
         */
        fun factory(api: CashierApi): ViewModelProvider.Factory =
            object : ViewModelProvider.Factory {
                @Suppress("UNCHECKED_CAST") override fun <T : ViewModel> create(modelClass: Class<T>): T {
                    return ReceiptViewModel(api) as T
                }
            }
    }

    /**
     * The mutable side stays private, and callers collect the read-only printJobs.
     */
    private val _printJobs = MutableSharedFlow<String>()
    val printJobs = _printJobs.asSharedFlow()

    /**
     * Prepended to every print job. It sets page size to auto and removes page margins and
     * padding.
     */
    private val style = """        
            <style>
                @page {
                    size: auto; 
                    margin: 0; 
                    padding: 0;
                }
            </style>
        """
}
