/*
 * A serializable record decoded from JSON in which only min_bet and max_bet are required keys,
 * mapped to minValue and maxValue.
 */
package com.alrovo.cashbox.http.serialization

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every other property has a default, so a payload missing those keys still decodes, falling back
 * to a dollar sign, USD and precision 0.
 */
@Serializable
data class BillInfo(
    val b1 : Double = 0.0,
    val b2 : Double = 0.0,
    val b3 : Double = 0.0,
    val b4 : Double = 0.0,
    val b5 : Double = 0.0,
    val b6 : Double = 0.0,
    @SerialName("min_bet")
    val minValue: Double,
    @SerialName("max_bet")
    val maxValue: Double,
    val bill : Int = 0,
    val symbol: String = "$",
    val iso: String = "USD",
    val precision: Int = 0
)
