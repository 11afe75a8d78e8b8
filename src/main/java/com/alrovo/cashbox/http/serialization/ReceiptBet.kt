/*
 * Holds one bet on a receipt as decoded from or encoded to JSON through kotlinx.serialization,
 * with @SerialName mapping snake_case keys onto camelCase properties. Payout and totalPayout are
 * decoded through SafeDoubleSerializer instead of the default Double handling. Status and payout
 * are var, so they can be changed in place after decoding while every other field stays fixed.
 */
package com.alrovo.cashbox.http.serialization

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ReceiptBet (
    @SerialName("bet_event")
    val betEvent: String,

    val receipt: String,

    @SerialName("bet_sum")
    val betSum: Double,

    @SerialName("bet_value")
    val betValue: String,

    @SerialName("bet_name")
    val betName: String,

    var status: String,

    @Serializable(with = SafeDoubleSerializer::class)
    var payout: Double?,

    @SerialName("payout_num")
    val payoutNum: Double?,

    @SerialName("public_id")
    val publicId: String,

    @SerialName("fid_group")
    val fidGroup: String?,

    @SerialName("bet_alias")
    val betAlias: String?,

    @SerialName("bet_need_translate")
    val needTranslate: String,

    @SerialName("event_date")
    val eventDate: Long,

    @SerialName("game_id")
    val gameId: String,

    @SerialName("game_name")
    val gameName: String,

    @SerialName("animation_duration")
    val animationDuration: Int,

    @SerialName("bet_id")
    val betId: String,

    @SerialName("bonus_multiplier")
    val bonusMultiplier: Double,

    @SerialName("event_result")
    val eventResult: String?,

    @SerialName("total_payout")
    @Serializable(with = SafeDoubleSerializer::class)
    val totalPayout: Double?,

    @SerialName("receipt_rejects_left")
    val receiptRejectsLeft: String,

    @SerialName("bet_value_postfix")
    val postfix: String? = null,

    val ord: Int
)
