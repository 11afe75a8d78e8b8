/*
 * Builds one shared Ktor client on OkHttp. It throws for any response status of 300 or above,
 * keeps all received cookies in memory across calls, and fails a request that runs past 15
 * seconds. It decodes JSON bodies with kotlinx serialization.
 */
package com.alrovo.cashbox.http.core

import io.ktor.client.HttpClient
import io.ktor.client.engine.okhttp.OkHttp
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.cookies.AcceptAllCookiesStorage
import io.ktor.client.plugins.cookies.HttpCookies
import io.ktor.serialization.kotlinx.json.json
import kotlinx.serialization.json.Json

object HttpClientProvider {
    /**
     * Declared var, so other code can replace the shared client; it is built the first time the
     * object is accessed.
     */
    var client: HttpClient = HttpClient(OkHttp) {
        expectSuccess = true

        //cookies
        install(HttpCookies) {
            storage = AcceptAllCookiesStorage()
        }

        //timeout
        install(HttpTimeout) {
            requestTimeoutMillis = 15000
            connectTimeoutMillis = 15000
            socketTimeoutMillis = 15000
        }

        //configure our ContentNegotiation config for Kotlinx serialization
        install(ContentNegotiation) {
            json(
                json = Json {
                    // Response fields with no matching property are skipped instead of failing
                    // decoding.
                    ignoreUnknownKeys = true
                    isLenient = true
                }
            )
        }

    }
}
