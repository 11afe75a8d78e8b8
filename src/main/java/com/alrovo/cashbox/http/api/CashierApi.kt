package com.alrovo.cashbox.http.api

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

fun extractMaxMap(json: String): Map<String, Double> =
    Json.parseToJsonElement(json)
        .jsonObject
        .mapNotNull { (k, v) ->
            val max = v.jsonObject["max"]?.jsonPrimitive?.content?.toDoubleOrNull()
            max?.let { k to it }
        }
        .toMap()
