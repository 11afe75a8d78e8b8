package com.alrovo.cashbox.testing

import com.alrovo.cashbox.http.api.AuthApi
import com.alrovo.cashbox.http.api.CashierApi
import com.alrovo.cashbox.models.User
import com.alrovo.cashbox.stubs.StubServer
import kotlinx.coroutines.runBlocking
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ZzServerProbeTest {
    @Test fun probe() = runBlocking {
        TestBackend.start()
        val auth = AuthApi().signIn(User(StubServer.LOGIN, StubServer.PASSWORD), "es")
        println("PROBE signin $auth")
        val api = CashierApi()
        println("PROBE base ${api.base}")
        val games = api.fetchGames()
        println("PROBE games ${games.size} ${games.map { it.gameType }}")
        val ev = api.fetchEvents(4).minBy { it.publicId.toInt() }
        println("PROBE keno ${api.fetchKenoMultipliers(11)}")
        println("PROBE v3 ${api.fetchLotto100Multipliers(7)}")
        println("PROBE last ${api.fetchLastEvents("4")}")
        println("PROBE report ${api.getDailyReport(java.util.Date(0), java.util.Date())}")
        println("PROBE event $ev")
    }
}
