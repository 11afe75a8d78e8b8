/*
 * Serializable login and password pair; neither field has a default, so decoding fails when either
 * is absent.
 */
package com.alrovo.cashbox.models

import kotlinx.serialization.Serializable

@Serializable
data class User(
    val login: String,
    val password: String,
)
