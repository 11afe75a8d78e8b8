/*
 * Tests BetViewModel's bet rules against TestBackend, with no screen. loaded waits for the bet
 * limits to arrive, and add and place are shortcuts. place runs placeBets on the view model's own
 * scope against game 1's next event, and values reads the selected amounts. The tests cover the
 * amount clamp, toggling, filling to an amount, race odds and empty slips. They also cover the
 * print-disabled session, auth errors when no cookie is sent, and failing endpoints.
 */
package com.alrovo.cashbox.rules

import androidx.lifecycle.viewModelScope
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.alrovo.cashbox.feature.betting.presentation.BetViewModel
import com.alrovo.cashbox.feature.betting.presentation.BetViewModel.PlaceBetsResult
import com.alrovo.cashbox.feature.game.roulette13.screens.Bet
import com.alrovo.cashbox.feature.game.roulette13.screens.BetMode
import com.alrovo.cashbox.http.api.CashierApi
import com.alrovo.cashbox.testing.TestBackend
import com.alrovo.cashbox.utils.SessionStore
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

/** BetViewModel's rules against the replacement server (bet limits 0.50 to 500). */
@RunWith(AndroidJUnit4::class)
class BetRulesTest {
    /** A view model whose bet limits have arrived. */
    private fun loaded(api: CashierApi = CashierApi()) =
        BetViewModel(api).also { vm -> TestBackend.idleUntil { !vm.state.value.isLoading } }

    private fun BetViewModel.add(vararg labels: String) = labels.forEach { addToSelected(Bet(it, 36), BetMode.Numbers) }

    private fun BetViewModel.place(): PlaceBetsResult {
        // A draw first gives game 1 events, and the one with the smallest numeric publicId is
        // taken as the next.
        TestBackend.server.drawNow("1")
        val event = runBlocking { CashierApi().fetchEvents(1) }.minBy { it.publicId.toInt() }
        // Runs on viewModelScope as the app does. idleUntil drives the main looper until the
        // deferred completes, so await then returns at once.
        val result = viewModelScope.async { placeBets(event.publicId, event.id, 1, "") }
        TestBackend.idleUntil { result.isCompleted }
        return runBlocking { result.await() }
    }

    private val BetViewModel.values get() = state.value.selected.map { it.value }

    @Test
    fun withoutDivideEachBetTakesTheWholeAmountWithinOneBetsLimits() {
        TestBackend.signIn()
        val vm = loaded()
        vm.setDivide(false)
        // 9999 is clamped to the 500 maximum.
        vm.setAmount(9999)
        assertEquals(500.0, vm.state.value.amount.toDouble(), 0.0)
        vm.toggleSelect(Bet("1", 36), BetMode.Numbers)
        vm.toggleSelect(Bet("2", 36), BetMode.Numbers)
        // Without divide, each bet takes the whole amount: two bets at 500 each.
        assertEquals(listOf(500.0, 500.0), vm.values)
        // Selecting a label again removes it.
        vm.toggleSelect(Bet("1", 36), BetMode.Numbers)
        assertEquals(listOf("2"), vm.state.value.selected.map { it.label })

        // A new amount leaves the bets as they are until one is filled to it.
        vm.setAmount(0.1)
        vm.add("3")
        assertEquals(listOf(500.0, 0.5), vm.values)
        // fillToAmount sets that bet to the current amount, 0.5.
        vm.fillToAmount(vm.state.value.selected[0], 0)
        assertEquals(listOf(0.5, 0.5), vm.values)
    }

    @Test
    fun raceBetsTakeTheOddsOfTheirLabelAndOtherwiseOne() {
        TestBackend.signIn()
        // Drawing game 10 gives it events whose race odds can be fetched.
        TestBackend.server.drawNow("10")
        val api = CashierApi()
        val event = runBlocking { api.fetchEvents(10) }.minBy { it.publicId.toInt() }
        val odds = runBlocking { api.fetchRaceBets(event.id) }
        val vm = loaded(api)
        vm.add("win_3", "win_3_9", "win_x", "exacta_2_2", "trifecta_1_2", "trifecta_9_1_2", "place_1")
        vm.fetchRaceBets(event.id)
        TestBackend.idleUntil { vm.state.value.odds != null }
        // win_3 and win_3_9 both take p3's win odds. Every other label here, including win_x,
        // exacta, trifecta and place, gets 1.0.
        val win = odds.mainBets.getValue("p3").winOdds!!.toDouble()
        assertEquals(listOf(win, win, 1.0, 1.0, 1.0, 1.0, 1.0), vm.state.value.selected.map { it.multiplier })
    }

    @Test
    fun anEmptySlipIsRefusedAndWithPrintingDisabledAPlacedReceiptIsNotPrinted() {
        TestBackend.signIn("bill_disable_print_receipt")
        // SessionStore must already report the flag before the view model is built.
        assertTrue(SessionStore.isDisablePrint)
        val vm = loaded()
        val printed = mutableListOf<String>()
        // Collects on the view model's scope, so any print job it emits ends up in printed.
        vm.viewModelScope.launch { vm.printJobs.collect { printed += it } }

        // An empty slip fails validation with this fixed message.
        assertEquals(PlaceBetsResult.ValidationError("Bets is empty"), vm.place())
        vm.add("7")
        assertEquals(PlaceBetsResult.SuccessPrintedOrQueued, vm.place())
        // The bet was placed but nothing was printed.
        assertEquals(emptyList<String>(), printed)
        // No bet stays pending after placing.
        assertFalse(vm.state.value.isBetPending)
    }

    @Test
    fun withoutTheSessionCookieLimitsAndBetsAnswerAuthError() {
        TestBackend.signIn()
        // The cookie was set for 127.0.0.1; the same server under another name gets none.
        val vm = loaded(CashierApi(TestBackend.server.baseUrl.replace("127.0.0.1", "localhost") + "/back/api/v1"))
        // Loading the limits without the cookie already flags an auth error.
        assertTrue(vm.state.value.isAuthError)
        vm.add("7")
        assertEquals(PlaceBetsResult.AuthError, vm.place())
    }

    @Test
    fun failedLimitsOrRaceOddsEndInTheirError() {
        TestBackend.signIn()
        TestBackend.failing("cashier/getBetsButtons", 404) {
            // The 404 status appears in the error text.
            assertTrue(loaded().state.value.error!!.contains("404"))
        }
        val vm = loaded()
        TestBackend.failing("cashier/getRaceBets", 500) {
            // The failing race-odds fetch also ends in error, which is read after the block.
            vm.fetchRaceBets("1")
            TestBackend.idleUntil { vm.state.value.error != null }
        }
        assertTrue(vm.state.value.error!!.contains("500"))
    }
}
