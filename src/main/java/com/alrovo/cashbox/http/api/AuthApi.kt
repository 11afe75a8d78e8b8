/*
 * Signs a cashier in and reads the bet-button info from the server, both as suspend calls through
 * the shared HttpClientProvider client. signIn sends the login, a password digest and the language
 * as JSON and decodes the reply into SignInResponse. The base URL comes from
 * Configuration.serverUrl with a default.
 */
package com.alrovo.cashbox.http.api

import com.alrovo.cashbox.config.Configuration
import com.alrovo.cashbox.http.core.HttpClientProvider
import com.alrovo.cashbox.http.serialization.BillInfo
import com.alrovo.cashbox.http.serialization.SignInRequest
import com.alrovo.cashbox.http.serialization.SignInResponse
import com.alrovo.cashbox.models.User
import com.alrovo.cashbox.utils.HashUtils
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType

class AuthApi(
    private val base: String = Configuration.serverUrl("https://cashier.example/back/api/v1")
) {
    private val tag = "AUTH"
    private val url = "$base/auth/signin/"

    suspend fun signIn(user: User, lang: String): SignInResponse {
        // Only the MD5 hex digest of the password goes into the request; the plain password is
        // never sent.
        val hash = HashUtils.md5Hex(user.password)
        return HttpClientProvider.client.post(url) {
            contentType(ContentType.Application.Json)
            // The language is lowercased, so "ES" is sent as "es".
            setBody(SignInRequest(user.login, hash, lang.lowercase()))
            // The login travels twice: in the JSON body and as a "login" query parameter.
            url {
                parameters.append("login", user.login)
            }
        }.body()
    }

    /** Consultar info de la caja (getBetsButtons) */
    suspend fun fetchBillInfo(): BillInfo {
        return HttpClientProvider.client.get("$base/cashier/getBetsButtons/") {
        }.body()
    }
}
