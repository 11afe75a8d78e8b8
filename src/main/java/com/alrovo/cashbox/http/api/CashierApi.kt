/*
 * Wraps the cashier back-end endpoints as suspend functions that send JSON through the shared
 * HttpClientProvider client and decode the reply with Ktor's body(). Most paths hang off url,
 * which is base plus "/cashier". A few paths sit directly on base, and the last-events calls use
 * their own absolute URLs through Configuration.serverUrl. Date ranges are sent as "dd.MM.yyyy
 * HH:mm" text. Receipts are built from BetWithValue entries mapped to server bet ids. Multiplier
 * endpoints are reduced to maps from key to highest payout. No state is kept between calls besides
 * base and url.
 */
package com.alrovo.cashbox.http.api

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import android.util.Log
import com.alrovo.cashbox.feature.betting.presentation.BetWithValue
import com.alrovo.cashbox.config.Configuration
import com.alrovo.cashbox.http.core.HttpClientProvider
import com.alrovo.cashbox.http.serialization.BalanceResponse
import com.alrovo.cashbox.http.serialization.BillInfo
import com.alrovo.cashbox.http.serialization.DailyReport
import com.alrovo.cashbox.http.serialization.DailyReportRequest
import com.alrovo.cashbox.http.serialization.Event
import com.alrovo.cashbox.http.serialization.Game
import com.alrovo.cashbox.http.serialization.LastEvent
import com.alrovo.cashbox.http.serialization.MakeReceiptRequest
import com.alrovo.cashbox.http.serialization.MakeReceiptResponse
import com.alrovo.cashbox.http.serialization.Receipt
import com.alrovo.cashbox.http.serialization.ReceiptBet
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.HttpMethod
import io.ktor.http.contentType
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Reads a JSON object whose values are themselves objects and keeps, for each key, its "max" field
 * as a Double. For example, {"a":{"max":"5"},"b":{}} gives {a=5.0}. A quoted or bare number both
 * parse. A value that is not an object makes jsonObject throw.
 */
fun extractMaxMap(json: String): Map<String, Double> =
    Json.parseToJsonElement(json)
        .jsonObject
        .mapNotNull { (k, v) ->
            val max = v.jsonObject["max"]?.jsonPrimitive?.content?.toDoubleOrNull()
            // Entries with no "max", or a "max" that is not numeric, yield null and are dropped by
            // mapNotNull.
            max?.let { k to it }
        }
        .toMap()

@Suppress("SpellCheckingInspection")
class CashierApi(
    val base: String = Configuration.serverUrl("https://cashier.example/back/api/v1")
) {
    /**
     * Every cashier endpoint hangs off this path; with the default base it ends in
     * "/back/api/v1/cashier".
     */
    val url = base + "/cashier"

    // Decoded straight into List<Game>; a reply of another shape makes body() throw.
    suspend fun fetchGames(): List<Game> =
        HttpClientProvider.client.get("$url/getGames/").body()

    suspend fun fetchBalance(): BalanceResponse =
        HttpClientProvider.client.get("$url/getBalance/").body()

    suspend fun getDailyReport(start: Date, end: Date): List<DailyReport> {
        // A new formatter per call, because SimpleDateFormat is not thread-safe. Locale.US keeps
        // the digits ASCII. The device time zone is used, and seconds are dropped by the pattern.
        val fmt = SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.US)
        // The pattern drops seconds, so an end of 23:59:59 is sent as 23:59, and minute precision
        // is all the server receives.
        val startText = fmt.format(start)
        val endText = fmt.format(end)

        // The reply is a list with one DailyReport entry per row the server returns for the range.
        return HttpClientProvider.client.post("$url/getDailyData/") {
            contentType(ContentType.Application.Json)
            setBody(DailyReportRequest(fromDate = startText, toDate = endText))
            method = HttpMethod.Post
        }.body()
    }

    suspend fun fetchKenoMultipliers(gameId: Int): Map<String, Double> {
        // Reuses Lotto100MultipliersRequest for the body. The reply is taken as raw text and
        // reduced by extractMaxMap, so only each key's "max" survives.
        val raw = HttpClientProvider.client.post("$url/getKenoBets/") {
            setBody(Lotto100MultipliersRequest(gameId = gameId))
            contentType(ContentType.Application.Json)
            method = HttpMethod.Post
        }.bodyAsText()

        return extractMaxMap(raw)
    }

    /**
     * Built on base, not url, so the path sits outside "/cashier".
     */
    suspend fun fetchEvents(gameId: Int): List<Event> =
        HttpClientProvider.client.get("$base/game/getEvents/?gid=$gameId") {
            // Only the gid query parameter selects the game; no body is set on this GET.
            contentType(ContentType.Application.Json)
        }.body()

    // Resolves to the same "/cashier/getBetsButtons/" path that AuthApi.fetchBillInfo calls.
    suspend fun fetchBillInfo(): BillInfo =
        HttpClientProvider.client.get("$url/getBetsButtons/").body()

    suspend fun makeReceipt(
        gameId: Int,
        bill: Int,
        bets: List<BetWithValue>,
        publicEvent: String,
        privateEvent: String,
        alias: String = "r13_"
    ): MakeReceiptResponse {
        // Arguments are positional and ordered bill, game id, then "html". Numbers are sent as
        // strings, and every bet carries the same public and private event.
        val request = MakeReceiptRequest(
            "$bill",
            "$gameId",
            "html",
            bets.map {
                // Each bet id comes from the private id extension with the given alias, and its
                // value is turned into text by string interpolation.
                MakeReceiptRequest.Bet(
                    bet = it.id(alias),
                    betValue = "${it.value}",
                    event = privateEvent,
                    publicEvent = publicEvent
                )
            }
        )

        // Logs the full request, including every bet id and value.
        Log.d("MAKEREQUEST", request.toString())

        // The reply is decoded into MakeReceiptResponse.
        return HttpClientProvider.client.post("$url/makeReceiptPrint/") {
            contentType(ContentType.Application.Json)
            setBody(request)
            method = HttpMethod.Post
        }.body()
    }

    /**
     * The endpoint answers with a list and only its first entry is used; an empty list makes
     * first() throw NoSuchElementException.
     */
    suspend fun fetchReceipt(id: String): Receipt  = HttpClientProvider.client.post("$url/getReceipt") {
        contentType(ContentType.Application.Json)
        setBody(GetReceiptRequest(rid = id))
        method = HttpMethod.Post
    }.body<List<Receipt>>().first()

    suspend fun fetchReceiptBets(id: String): List<ReceiptBet> =
        HttpClientProvider.client.post("$url/getReceiptBets") {
            contentType(ContentType.Application.Json)
            setBody(GetReceiptRequest(rid = id))
            method = HttpMethod.Post
        }.body()

    suspend fun fetchReceiptPrint(id: String): String {
        // Also built on base, under "/receipt" rather than "/cashier".
        val res = HttpClientProvider.client.post("$base/receipt/getReceiptPrint") {
            contentType(ContentType.Application.Json)
            setBody(FetchReceiptPrintRequest(id, "copy"))
            method = HttpMethod.Post
        }
        Log.d("PRINT", res.bodyAsText())
        return res.bodyAsText()
    }

    suspend fun makeReceiptCopy(id: String): MakeReceiptCopyResponse =
        HttpClientProvider.client.post("$url/makeCopyReceipt/") {
            contentType(ContentType.Application.Json)
            setBody(MakeReceiptCopyRequest(receipt = id))
            method = HttpMethod.Post
        }.body()

    suspend fun payout(id: String, code: String = ""): PayoutResponse =
        HttpClientProvider.client.post("$url/payoutReceipt/") {
            contentType(ContentType.Application.Json)
            setBody(PayoutRequest(id = id, code = code))
            method = HttpMethod.Post
        }.body()

    suspend fun fetchReceipts(start: Date, end: Date): List<Receipt> {
        // Same pattern and time-zone handling as getDailyReport, so both ranges are read the same
        // way.
        val fmt = SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.US)
        val startText = fmt.format(start)
        val endText = fmt.format(end)

        // Returns every Receipt the server lists between the two formatted bounds.
        return HttpClientProvider.client.post("$url/getAllReceipts/") {
            contentType(ContentType.Application.Json)
            setBody(FetchReceiptsRequest(start = startText, end = endText))
            method = HttpMethod.Post
        }.body()
    }

    /**
     * The reply is returned as raw text and is not parsed.
     */
    suspend fun cancelReceipt(id: String, code: String = ""): String =
        HttpClientProvider.client.post("$url/cancelReceipt/") {
            contentType(ContentType.Application.Json)
            setBody(CancelReceiptRequest(id = id, code = code))
            method = HttpMethod.Post
        }.bodyAsText()

    suspend fun fetchLastEvents(gameId: String, cnt: Int = 30): List<LastEvent> =
        HttpClientProvider.client.post(Configuration.serverUrl("https://games.example/api/game/getLastsEvents/")) {
            contentType(ContentType.Application.Json)
            setBody(LastEventsRequest(gameId = gameId, cnt = cnt))
            method = HttpMethod.Post
        }.body()

    suspend fun fetchEventResult(gameId: String, eventId: String): LastEvent =
        HttpClientProvider.client.post(Configuration.serverUrl("https://games.example/api/game/getEventResult/")) {
            contentType(ContentType.Application.Json)
            setBody(EventResultRequest(gameId = gameId, eventId = eventId))
            method = HttpMethod.Post
        }.body()

    suspend fun fetchLotto100Multipliers(gameId: Int): Map<String, Double> {
        // The reply is typed as L100V3Response and holds three maps of bet to multiplier. Each map
        // is collapsed to its largest value, so pale {a=10.0, b=40.0} gives "pale" to 40.0.
        val raw = HttpClientProvider.client.post("$url/getLotto100v3Bets/") {
            setBody(Lotto100MultipliersRequest(gameId = gameId))
            contentType(ContentType.Application.Json)
            method = HttpMethod.Post
        }.body<L100V3Response>()

        // Gives 0.0 for an empty family, so each of the three keys is always present in the result
        // even when the server sends no bets for it.
        fun maxOfMap(map: Map<String, Double>) = map.values.maxOrNull() ?: 0.0

        return mapOf(
            "quiniela" to maxOfMap(raw.quiniela),
            "pale"     to maxOfMap(raw.pale),
            "tripleta" to maxOfMap(raw.tripleta)
        )
    }

    suspend fun fetchRaceBets(eventId: String): RaceOddsResponse {
        // The event id is sent in the event field. The decoded odds are logged under "RACE" before
        // being returned.
        return HttpClientProvider.client.post("$url/getRaceBets/") {
            contentType(ContentType.Application.Json)
            setBody(RaceBetsRequest(event = eventId))
            method = HttpMethod.Post
        }.body<RaceOddsResponse>().also { Log.d("RACE", it.toString()) }
    }

    private fun BetWithValue.id(alias: String): String {
        // Maps a bet label to the server bet id, prefixed with alias. With the default alias,
        // "1-6" becomes "r13_half1", "7-12" becomes "r13_half2", and any other label is
        // lowercased, so "Red" becomes "r13_red".
        return when (label) {
            "1-6" -> "half1"
            "7-12" -> "half2"
            else -> label.lowercase()
        }.let { "$alias$it" }
    }
}
