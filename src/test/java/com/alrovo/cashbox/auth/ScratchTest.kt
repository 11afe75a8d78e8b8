package com.alrovo.cashbox.auth

import androidx.test.ext.junit.runners.AndroidJUnit4
import com.alrovo.cashbox.http.api.AuthApi
import com.alrovo.cashbox.models.User
import com.alrovo.cashbox.stubs.StubServer
import com.alrovo.cashbox.testing.TestBackend
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class ScratchTest {
    @Test fun direct() {
        TestBackend.start()
        runBlocking(Dispatchers.IO) {
            val t = System.currentTimeMillis()
            val r = AuthApi().signIn(User(StubServer.LOGIN, StubServer.PASSWORD), "es")
            println("DBG signin $r ${System.currentTimeMillis() - t}")
            val b = AuthApi().fetchBillInfo()
            println("DBG bill $b ${System.currentTimeMillis() - t}")
        }
    }
}
