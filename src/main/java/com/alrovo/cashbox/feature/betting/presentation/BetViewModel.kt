/*
 * Keeps a cashier's bet slip: it loads bill limits from CashierApi, tracks the selected bets and
 * their stakes, and sends them to be turned into a receipt. All of this lives in one State held in
 * a MutableStateFlow, and every setter copies and replaces it. In divide mode, each change to the
 * amount, the divide flag or the selection runs updateAmountIfDivide, which reclamps the total and
 * splits it across the selected bets. placeBets turns the server reply and its errors into a
 * PlaceBetsResult and either sets QR data or emits receipt HTML. fetchRaceBets reloads odds and
 * uses parseBetLabel to reprice each selected bet.
 */
package com.alrovo.cashbox.feature.betting.presentation

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.alrovo.cashbox.feature.game.roulette13.screens.Bet
import com.alrovo.cashbox.feature.game.roulette13.screens.BetMode
import com.alrovo.cashbox.feature.qr.utils.QRCodeUtils
import com.alrovo.cashbox.http.api.CashierApi
import com.alrovo.cashbox.http.api.RaceOddsResponse
import com.alrovo.cashbox.http.serialization.BillInfo
import com.alrovo.cashbox.utils.SessionStore
import io.ktor.client.plugins.ClientRequestException
import io.ktor.client.statement.bodyAsText
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import java.io.IOException
import kotlin.math.abs
import kotlin.math.round

/**
 * Screen logic for placing bets; the api is used for bill info, race odds and receipts.
 */
class BetViewModel(private val api: CashierApi) : ViewModel() {

    /**
     * With no replay and no buffer, HTML emitted while nobody collects is dropped, and emit waits
     * until the current collectors have taken it.
     */
    private val _printJobs = MutableSharedFlow<String>(/* replay=0 */)
    val printJobs = _printJobs.asSharedFlow()


    /**
     * Put in front of every receipt HTML so the printed page has no margins.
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

    /**
     * Starts as loading because init calls fetch at once. amount is a total over all bets when
     * isDivide is true and a per-bet stake otherwise.
     */
    data class State(
        val isLoading: Boolean = true,
        val info: BillInfo = BillInfo(0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.5, 0.5),
        val odds: RaceOddsResponse? = null,
        val qrData: QRCodeUtils.Data? = null,
        val isClosed: Boolean = false,
        val selected: List<BetWithValue> = emptyList(),
        val isBetPending: Boolean = false,
        var amount: Number = 0,
        var isDivide: Boolean = true,
        val manualValues: Map<String, Double> = emptyMap(),
        val error: String? = null,
        val isAuthError: Boolean = false
    )


    private val _state = MutableStateFlow(State())
    val state = _state.asStateFlow()

    /**
     * Loading starts as soon as the model is created.
     */
    init {
        fetch()
    }

    fun setClosed(value: Boolean) {
        _state.value = state.value.copy(isClosed = value)
    }

    /**
     * With min 1, max 100 and three bets in divide mode, typing 2 gives a total of 3, which the
     * split then turns into 1, 1 and 1.
     */
    fun setAmount(value: Number) {
        val list = state.value.selected
        val n = list.size
        val minV = state.value.info.minValue
        val maxV = state.value.info.maxValue
        val raw = value.toDouble()

        // If we're in "divide" mode, the typed value is the TOTAL across ALL selected chips.
        // So we only clamp once: total in [min*n, max*n]
        val clamped = if (state.value.isDivide && n > 0) {
            raw.coerceIn(minV * n.toDouble(), maxV * n.toDouble())
        } else {
            // Single-chip mode or not divided: clamp to per-chip constraints.
            raw.coerceIn(minV, maxV)
        }

        _state.value = state.value.copy(amount = clamped)
        updateAmountIfDivide()
    }


    fun setDivide(value: Boolean) {
        _state.value = state.value.copy(isDivide = value)
        updateAmountIfDivide(isDivide = value)
    }

    /**
     * The defaults are read when the call is made; setDivide passes the new flag explicitly.
     */
    private fun updateAmountIfDivide(
        isDivide: Boolean = state.value.isDivide,
        amount: Double = state.value.amount.toDouble()
    ) {
        // When divide is off, each bet keeps its own value.
        if (!isDivide) return

        val list = state.value.selected
        val n = list.size
        // With no bets there is nothing to split, and amount is left as set.
        if (n == 0) return

        val minV = state.value.info.minValue
        val maxV = state.value.info.maxValue

        // When divide is ON, amount means the TOTAL across all chips.
        val total = amount.coerceIn(minV * n, maxV * n)

        // Keep state.amount clamped to the same "total" units
        if (total != state.value.amount) {
            // Written only on change, so an amount already in range causes no extra emission.
            _state.value = state.value.copy(amount = total)
        }

        val perBet = (total / n).coerceIn(minV, maxV)

        // Split evenly then snap to cents
        val parts = splitEvenWithBounds(total, n, minV, maxV)

        // parts has one entry per bet, so the index lines up with the list.
        val newList = list.mapIndexed { i, bet -> bet.copy(value = parts[i]) }

        _state.value = state.value.copy(selected = newList)
    }


    /**
     * Splits total into parts shares, each kept within [minPer, maxPer] and rounded to step, that
     * add up to total where the bounds allow. For example, total 10.00 over 3 gives 3.34, 3.33
     * and 3.33.
     */
    private fun splitEvenWithBounds(
        total: Double,
        parts: Int,
        minPer: Double,
        maxPer: Double,
        step: Double = 0.01  // 1 cent chunks
    ): List<Double> {
        require(parts > 0)

        // 1) Try exact quotient if it already fits:
        var remaining = total
        val q = remaining / parts
        // The quotient rounded to a cent and clamped; for 10.00 over 3 this is 3.33.
        val base = roundToStep(q, step).coerceIn(minPer, maxPer)

        // at this point base*parts might not equal total; fix it up in step-sized chunks
        val amounts = MutableList(parts) { base }
        // In the 10.00 over 3 case the sum is 9.99, so diff is about 0.01.
        var sumNow = amounts.sum()
        var diff = total - sumNow

        if (abs(diff) < 1e-9) return amounts.map { roundToStep(it, step) }

        // Choose a signed bump direction once
        val bump = if (diff > 0) abs(step) else -abs(step)
        var i = 0
        var guard = 0
        val guardLimit = 100_000 // safety to avoid accidental infinite loop

        // Walks the slots round-robin, moving each by one step only if it stays in bounds. For
        // 10.00 over 3, the first slot becomes 3.34, diff drops to about zero and the loop ends.
        // The guard stops it when no slot can move, for example when all are at the maximum.
        while ((abs(diff) >= abs(step) - 1e-9) && guard < guardLimit) {
            val next = amounts[i] + bump
            if (next <= maxPer + 1e-9 && next >= minPer - 1e-9) {
                amounts[i] = next
                diff -= bump
            }
            i = (i + 1) % parts
            guard++
        }

        // 2) Place any tiny leftover (< step) in one slot, also within bounds.
        if (abs(diff) > 1e-9) {
            // A leftover smaller than a step goes into the first slot that can take it.
            for (k in amounts.indices) {
                val nv = amounts[k] + diff
                if (nv in (minPer - 1e-9)..(maxPer + 1e-9)) {
                    amounts[k] = nv
                    diff = 0.0
                    break
                }
            }
        }

        // Rounds again so that float drift from repeated bumps does not show as extra digits.
        return amounts.map { roundToStep(it, step) }
    }

    private fun roundToStep(value: Double, step: Double): Double {
        if (step <= 0.0) return value
        // kotlin.math.round sends halves to the even neighbour.
        return round(value / step) * step
    }

    /**
     * Bets are matched by label: a label already present is removed, otherwise it is added. In
     * divide mode the new bet starts at 0 and the split that follows gives it its share.
     */
    fun toggleSelect(bet: Bet, mode: BetMode) {
        val current = state.value.selected.toMutableList()
        val wagerValue = state.value.amount
        val startValue = if (state.value.isDivide) 0 else wagerValue
        val newItem = BetWithValue(bet.label, bet.multiplier, startValue.toDouble(), mode)
        val found = current.firstOrNull { it.label == bet.label }
        if (found != null) current.remove(found) else current.add(newItem)
        _state.value = state.value.copy(selected = current)
        updateAmountIfDivide()
    }

    /**
     * Adds without a label check, so the same label can appear more than once.
     */
    fun addToSelected(bet: Bet, mode: BetMode) {
        val current = state.value.selected.toMutableList()
        val wagerValue = state.value.amount
        val startValue = if (state.value.isDivide) 0 else wagerValue
        current.add(BetWithValue(bet.label, bet.multiplier, startValue.toDouble(), mode))
        _state.value = state.value.copy(selected = current)
        updateAmountIfDivide()
    }

    /**
     * Only the bet at index gets the current amount. When index is null or out of range the list
     * is written back unchanged, and no split follows.
     */
    fun fillToAmount(bet: BetWithValue, index: Int? = null) {
        val cur = _state.value.selected
        val amount = _state.value.amount.toDouble()
        val updated = cur.mapIndexed { i, b ->
            if (index != null && index == i) b.copy(value = amount) else b
        }
        _state.value = _state.value.copy(selected = updated)
    }

    fun clearSelected() {
        _state.value = state.value.copy(selected = emptyList())
    }

    /**
     * Removes the first bet equal in every field, then splits the total again over the rest.
     */
    fun removeSelected(bet: BetWithValue) {
        val current = state.value.selected.toMutableList()
        current.remove(bet)
        _state.value = state.value.copy(selected = current)
        updateAmountIfDivide()
    }

    fun closeQrDialog() {
        _state.value = state.value.copy(qrData = null)
    }

    /**
     * Pending is set before the try, so finally clears it on every path, including the early
     * return when nothing is selected.
     */
    suspend fun placeBets(
        publicEvent: String,
        privateEvent: String,
        gameId: Int,
        alias: String = "r13_"
    ): PlaceBetsResult {
        // pending on
        _state.update { it.copy(isBetPending = true) }
        return try {
            val s = state.value
            if (s.selected.isEmpty()) return PlaceBetsResult.ValidationError("Bets is empty")

            // Sends the bill from the loaded info together with the selected bets and both event
            // ids.
            val resp = api.makeReceipt(
                gameId,
                s.info.bill,
                s.selected,
                publicEvent,
                privateEvent,
                alias
            )
            Log.d("BET", resp.toString())

            // A receipt in the reply counts as success and empties the slip. Without one, the
            // server's message becomes a ValidationError.
            resp.receipt?.let {
                clearSelected()
                if (SessionStore.isGenerateQR) {
                    // QR output takes priority; nothing is printed in this case.
                    _state.update { it.copy(qrData = QRCodeUtils.generateData(resp.receipt)) }
                    PlaceBetsResult.SuccessQrShown
                } else {
                    if (!SessionStore.isDisablePrint) {
                        // The print job is skipped when printing is disabled in the session, yet
                        // the result still reports success.
                        _printJobs.emit(style + resp.html)
                    }

                    PlaceBetsResult.SuccessPrintedOrQueued
                }
            } ?: PlaceBetsResult.ValidationError(resp.message ?: "Unknown error")

        } catch (e: ClientRequestException) {
            // 401 and 403 also raise isAuthError in state. 422 passes the response body on as the
            // message.
            when (val code = e.response.status.value) {
                401, 403 -> {
                    _state.update { it.copy(isAuthError = true) }
                    PlaceBetsResult.AuthError
                }

                422 -> {
                    PlaceBetsResult.ValidationError(e.response.bodyAsText())
                }

                else -> PlaceBetsResult.HttpError(code, "HTTP Error")
            }
        } catch (e: TimeoutCancellationException) {
            // This has to come before the CancellationException catch, because a timeout is a
            // subtype of it.
            PlaceBetsResult.Timeout
        } catch (e: IOException) {
            PlaceBetsResult.NetworkError
        } catch (e: CancellationException) {
            // Other cancellations are rethrown so the caller's coroutine still gets cancelled.
            throw e
        } catch (t: Throwable) {
            PlaceBetsResult.Unknown(t)
        } finally {
            // pending off
            _state.update { it.copy(isBetPending = false) }
        }
    }

    fun fetch() {
        // Clears any old error so the screen shows loading, not the last failure.
        _state.value = state.value.copy(isLoading = true, error = null)
        viewModelScope.launch {
            try {
                val info = api.fetchBillInfo()
                // Success replaces the whole state, dropping selection and flags, but keeps the race
                // odds that may have come first. amount starts at the server's minValue.
                _state.value = State(isLoading = false, info = info, amount = info.minValue, odds = state.value.odds)
            } catch (e: ClientRequestException) {
                when (e.response.status.value) {
                    // Here 422 counts as an auth error. Any other status is kept for display.
                    401, 403, 422 -> _state.value = state.value.copy(
                        isLoading = false,
                        isAuthError = true
                    )
                    else -> _state.value = state.value.copy(isLoading = false, error = e.message ?: "Unknown error")
                }
            } catch (t: Throwable) {
                // Any other failure resets the whole state, dropping selection and odds, and keeps
                // only the message.
                _state.value = State(
                    isLoading = false,
                    info = BillInfo(0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.5, 0.5),
                    error = t.message ?: "Unknown error"
                )
            }
        }
    }

    /**
     * The outcome of placeBets for the caller to show. Only AuthError also changes state, through
     * isAuthError.
     */
    sealed interface PlaceBetsResult {
        data object SuccessQrShown : PlaceBetsResult
        data object SuccessPrintedOrQueued : PlaceBetsResult
        data class ValidationError(val message: String) : PlaceBetsResult
        data object AuthError : PlaceBetsResult
        data class HttpError(val code: Int, val message: String) : PlaceBetsResult
        data object NetworkError : PlaceBetsResult
        data object Timeout : PlaceBetsResult
        data class Unknown(val throwable: Throwable? = null) : PlaceBetsResult
    }

    /**
     * Odds are fetched for the event and applied to the bets selected when the reply arrives.
     */
    fun fetchRaceBets(eventId: String) {
        viewModelScope.launch {
            val odds = try {
                api.fetchRaceBets(eventId)
            } catch (t: Throwable) {
                // A failed request leaves the bets as they are and keeps its message for display.
                _state.value = _state.value.copy(error = t.message ?: "Unknown error")
                return@launch
            }
            // Each selected bet's label decides which odds lookup is used.
            val newWithOdd = _state.value.selected.map { bet ->
                val parsed = parseBetLabel(bet.label)
                val winOdd = when (parsed) {
                    is ParsedBet.Win -> odds.getWinOdd(parsed.p1)
                    is ParsedBet.Exacta -> odds.getExactaOdd(parsed.p1, parsed.p2)
                    is ParsedBet.Trifecta -> odds.getTrifectaOdd(
                        parsed.p1,
                        parsed.p2,
                        parsed.p3
                    )

                    null -> null
                }
                // A label that does not parse, or an odd that is missing, falls back to a
                // multiplier of 1.0.
                bet.copy(multiplier = winOdd ?: 1.0)
            }

            _state.value = _state.value.copy(odds = odds, selected = newWithOdd)
        }
    }

    companion object {
        /**
         * Builds a BetViewModel whatever modelClass is asked for, using an unchecked cast.
         */
        fun factory(api: CashierApi) = object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                return BetViewModel(api) as T
            }
        }
    }


}

// Parses labels of the form "win_<p1>", "exacta_<p1>_<p2>" or "trifecta_<p1>_<p2>_<p3>".
internal fun parseBetLabel(label: String): ParsedBet? {
    // "exacta_3_7" splits into exacta, 3 and 7 and gives Exacta(3, 7). Extra trailing parts are
    // ignored, so "win_5_x" gives Win(5).
    val parts = label.split("_")

    // The prefix must match exactly. An unknown prefix or a part that is not an integer gives
    // null.
    return when (parts.firstOrNull()) {
        "win" -> {
            val p1 = parts.getOrNull(1)?.toIntOrNull() ?: return null
            ParsedBet.Win(p1)
        }

        "trifecta" -> {
            val p1 = parts.getOrNull(1)?.toIntOrNull()
            val p2 = parts.getOrNull(2)?.toIntOrNull()
            val p3 = parts.getOrNull(3)?.toIntOrNull()

            if (p1 == null || p2 == null || p3 == null) null
            else ParsedBet.Trifecta(p1, p2, p3)
        }

        "exacta" -> {
            val p1 = parts.getOrNull(1)?.toIntOrNull()
            val p2 = parts.getOrNull(2)?.toIntOrNull()

            if (p1 == null || p2 == null) null
            else ParsedBet.Exacta(p1, p2)
        }

        else -> null
    }
}
