package com.alrovo.cashbox.http.serialization

import kotlinx.serialization.Serializable

/**
 * Sign-in request payload.
 * Fields: login, password, lang (default "es").
 */
@Serializable
data class SignInRequest(
    val login: String,
    val password: String,
    val lang: String = "es"
)
