/*
 * Replacement server for cashbox. It stands in for the three servers the app talks to and that
 * cannot be had: the cashier back end (https://cashier.example/back/api/v1, served here under
 * /back/api/v1), the games host (https://games.example/api/game, here /api/game) and the release
 * server (http://releases.example, here /update/..., see Release.kt). Written from the app's own
 * calls; state in memory, every answer computed from what was asked and done before. The app is
 * pointed at it with the JVM system property cashbox.server (e.g. "http://127.0.0.1:8080").
 * Standalone: fun main below (port from the first argument, default 8080, on loopback).
 */
package com.alrovo.cashbox.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone
import java.util.UUID
import java.util.concurrent.Executors
import kotlin.random.Random

/**
 * @param drawSeconds seconds between the draws of every game; null takes "N min" from each game's
 * name (else 3 min). A change applies to draws scheduled afterwards (drawNow reschedules at once).
 */
class StubServer(
    var drawSeconds: Int? = System.getProperty("cashbox.stub.drawSeconds")?.toIntOrNull(),
) {
    companion object {
        const val LOGIN = "cajero1"
        const val PASSWORD = "cajero1pass"
        private const val API = "/back/api/v1/"
        private const val GAMES_HOST = "/api/game/"
        private const val COOKIE = "CASHBOXSESSID"
        private const val AHEAD = 5          // open draws listed by getEvents
        private const val ANIMATION = 10     // seconds the app hides a fresh result
    }

    /** Options of the seeded cashier's bill sent at sign-in ("bill_disable_print_receipt", "bill_gen_qr"). */
    val billGroups = mutableListOf<String>()

    /** Calls (the path's end, e.g. "cashier/getBalance") answered with the given HTTP status instead. */
    val failing = mutableMapOf<String, Int>()

    /** The APK the release server offers; no update is offered without it. */
    var releaseApk: File? = null

    /** Version code of releaseApk: an update is offered to apps sending a lower one. */
    var releaseVersionCode: Int = 0

    private lateinit var http: HttpServer
    private val pool = Executors.newCachedThreadPool { r -> Thread(r, "stub-server").apply { isDaemon = true } }
    val baseUrl get() = "http://127.0.0.1:${http.address.port}"

    private val rnd = Random(System.nanoTime())
    private val sessions = mutableSetOf<String>()
    private val bill = mapOf("bill" to 7, "min_bet" to 0.5, "max_bet" to 500.0, "symbol" to "$", "iso" to "USD", "precision" to 2)
    private val buttons = listOf(1.0, 2.0, 5.0, 10.0, 20.0, 50.0)
    private val release = Release(this)
    private val games = listOf(
        StubGame(1, "Ruleta - 3 min", "ROULETTE"),
        StubGame(2, "Ruleta Americana 00 - 2 min", "ROULETTE", kind = "withtwozeros"),
        StubGame(3, "Ruleta Animalitos - 5 min", "ROULETTE", kind = "withtwozeros", aliasCode = "animalitos"),
        StubGame(4, "Minimalitos 13 - 1 min", "ROULETTE13"),
        StubGame(5, "Lotto 100 - 5 min", "LOTTO100"),
        StubGame(6, "Loto X - 5 min", "LOTOX"),
        StubGame(7, "Lotto 100 V3 - 10 min", "LOTTO100V3"),
        StubGame(8, "Race6 Dogs - 2 min", "RACE6"),
        StubGame(9, "Race7 Horses - 3 min", "RACE7"),
        StubGame(10, "Race8 Horses - 3 min", "RACE8"),
        StubGame(11, "Keno - 4 min", "KENO"),
        // Listed for its animalitos alias; the app has no screen for its type.
        StubGame(12, "Pick 3 - 5 min", "PICK", aliasCode = "animalitos_pick3"),
    )
    private val receipts = linkedMapOf<String, Receipt>()
    private var nextEventId = 5_000_001L
    private var nextReceiptId = 100_000_001L

    internal class Line(val key: String, val stake: Double, val ord: Int) {
        var status = "not_played"
        var payout = 0.0
    }

    internal class Receipt(val id: String, val game: StubGame, val event: StubEvent, val created: Long, val lines: List<Line>) {
        var status = "not_played"
        var paid: Long? = null
        var rejected: Long? = null
        val stake get() = round2(lines.sumOf { it.stake })
        val payout get() = round2(lines.sumOf { it.payout })
    }

    fun start(port: Int = 0): StubServer {
        http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
        http.executor = pool
        http.createContext("/") { x -> try { handle(x) } finally { x.close() } }
        http.start()
        return this
    }

    fun stop() {
        http.stop(0)
        pool.shutdownNow()
    }

    /** Draws the game's current open event now and settles its bets; the coming draws follow one
     * interval apart from now. It is dated before the app's animation window, so outcomes show at once. */
    @Synchronized
    fun drawNow(gameId: String) {
        val game = games.first { it.id.toString() == gameId }
        val now = System.currentTimeMillis()
        roll(game, now)
        val current = game.events.first { it.isOpen }
        current.time = now - (ANIMATION + 1) * 1000L
        settle(current)
        game.events.filter { it.isOpen }.forEachIndexed { i, e -> e.time = now + (i + 1) * interval(game) * 1000L }
    }

    private fun interval(g: StubGame) = drawSeconds ?: g.nameSeconds

    /** Draws every due event of the game and keeps AHEAD open ones scheduled. */
    private fun roll(g: StubGame, now: Long) {
        g.events.filter { it.isOpen && it.time <= now }.forEach(::settle)
        while (g.events.count { it.isOpen } < AHEAD) {
            val last = g.events.lastOrNull()
            var time = (last?.time ?: now) + interval(g) * 1000L
            var publicId = (last?.publicId ?: 1000) + 1
            while (time <= now) { time += interval(g) * 1000L; publicId++ }
            g.events += StubEvent(nextEventId++, g, publicId, time, rnd)
        }
    }

    private fun settle(e: StubEvent) {
        val result = e.game.draw(rnd)
        e.result = result
        receipts.values.filter { it.event == e && it.status == "not_played" }.forEach { r ->
            r.lines.forEach { l ->
                l.payout = round2(l.stake * (e.game.multiplier(l.key.removePrefix(e.game.betAlias), result, e.odds) ?: 0.0))
                l.status = if (l.payout > 0) "win" else "lost"
            }
            r.status = if (r.payout > 0) "not_paid" else "lost"
        }
    }

    // ---- HTTP plumbing ----

    private class Fail(val code: Int, message: String) : Exception(message)

    private fun handle(x: HttpExchange) {
        val path = x.requestURI.path.trimEnd('/')
        try {
            failing.entries.firstOrNull { path.endsWith(it.key) }?.let { throw Fail(it.value, "Failing ${it.key}") }
            if (path.startsWith("/update/")) return release.handle(x, path.removePrefix("/update/"))
            val body = x.requestBody.readBytes().decodeToString()
            val json = runCatching { Json.parseToJsonElement(body).jsonObject }.getOrElse { JsonObject(emptyMap()) }
            val query = x.requestURI.rawQuery.orEmpty().split("&").filter { "=" in it }
                .associate { it.substringBefore("=") to java.net.URLDecoder.decode(it.substringAfter("="), "UTF-8") }
            val answer: Any? = synchronized(this) {
                val now = System.currentTimeMillis()
                games.forEach { roll(it, now) }
                when {
                    path.startsWith(API) -> backEnd(x, path.removePrefix(API), json, query, now)
                    path.startsWith(GAMES_HOST) -> gamesHost(path.removePrefix(GAMES_HOST), json)
                    else -> throw Fail(404, "Not found: $path")
                }
            }
            if (answer is Html) send(x, 200, answer.text, "text/html; charset=utf-8")
            else send(x, 200, toJson(answer).toString(), "application/json")
        } catch (f: Fail) {
            send(x, f.code, f.message.orEmpty(), "text/plain; charset=utf-8")
        } catch (e: Exception) {
            send(x, 500, e.toString(), "text/plain; charset=utf-8")
        }
    }

    internal class Html(val text: String)

    internal fun send(x: HttpExchange, code: Int, text: String, type: String) {
        val bytes = text.toByteArray()
        x.responseHeaders.set("Content-Type", type)
        x.sendResponseHeaders(code, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        if (bytes.isNotEmpty()) x.responseBody.write(bytes)
    }

    private fun toJson(v: Any?): JsonElement = when (v) {
        null -> JsonNull
        is JsonElement -> v
        is String -> JsonPrimitive(v)
        is Number -> JsonPrimitive(v)
        is Boolean -> JsonPrimitive(v)
        is Map<*, *> -> JsonObject(v.entries.associate { it.key.toString() to toJson(it.value) })
        is Iterable<*> -> JsonArray(v.map(::toJson))
        else -> JsonPrimitive(v.toString())
    }

    private fun JsonObject.str(key: String) = (this[key] as? JsonPrimitive)?.contentOrNull.orEmpty()

    private fun md5(s: String) = MessageDigest.getInstance("MD5").digest(s.toByteArray()).joinToString("") { "%02x".format(it) }

    private fun date(ms: Long, pattern: String, utc: Boolean = false) =
        SimpleDateFormat(pattern).apply { if (utc) timeZone = TimeZone.getTimeZone("UTC") }.format(Date(ms))

    // ---- back end (/back/api/v1) ----

    private fun backEnd(x: HttpExchange, call: String, b: JsonObject, q: Map<String, String>, now: Long): Any? {
        if (call == "auth/signin") {
            if (b.str("login") != LOGIN || b.str("password") != md5(PASSWORD)) throw Fail(401, "Wrong login or password")
            val token = UUID.randomUUID().toString()
            sessions += token
            x.responseHeaders.add("Set-Cookie", "$COOKIE=$token; Path=/; HttpOnly")
            return mapOf("currency" to bill["iso"], "username" to LOGIN, "bill_groups" to billGroups.toList(), "timezone" to TimeZone.getDefault().id)
        }
        val cookies = x.requestHeaders["Cookie"].orEmpty().flatMap { it.split(";") }.map { it.trim() }
        if (cookies.none { it.startsWith("$COOKIE=") && it.substringAfter("=") in sessions }) throw Fail(401, "Not signed in")
        return when (call) {
            "cashier/getBetsButtons" -> bill + buttons.mapIndexed { i, v -> "b${i + 1}" to v }
            "cashier/getGames" -> games.map { g ->
                val race = g.runners > 0
                fun flag(on: Boolean) = if (on) "t" else "f"
                mapOf("name" to g.name, "id" to g.id, "game_type" to g.type, "game_kind" to g.kind,
                    "bet_alias_code" to g.aliasCode, "extra_bet_type" to null,
                    "cnt_uncomfirmed" to receipts.values.count { it.game == g && it.status == "not_played" },
                    "main_enabled" to "t", "extra_enabled" to flag(g.type.startsWith("ROULETTE") || g.type == "KENO"),
                    "exacta_enabled" to flag(race), "trifecta_enabled" to flag(race))
            }
            "cashier/getBalance" -> {
                val live = receipts.values.filter { it.status != "rejected" }
                val balance = round2(live.sumOf { it.stake } - live.filter { it.status == "paid" }.sumOf { it.payout })
                mapOf("balance" to money(balance), "balance_num" to balance, "ts" to "${now / 1000}")
            }
            "game/getEvents" -> game(q["gid"]).events.filter { it.isOpen }.map { e ->
                mapOf("id" to "${e.id}", "event_date" to date(e.time, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", utc = true),
                    "game" to e.game.id, "status" to "open", "event_result" to null, "public_id" to "${e.publicId}",
                    "event_title" to "${e.game.name} #${e.publicId}", "time_to" to (e.time - now + 999) / 1000,
                    "is_active_bets" to "t")
            }
            "cashier/getKenoBets" -> game(b.str("gameId"), "KENO").let { KENO_PAYS.mapValues { (_, v) -> mapOf("max" to v) } }
            "cashier/getLotto100v3Bets" -> game(b.str("gameId"), "LOTTO100V3").let { V3_PAYS.entries.associate { (k, v) -> "l100v3-$k" to mapOf(k to v) } }
            "cashier/getRaceBets" -> raceBets(event(b.str("event")) ?: throw Fail(404, "Unknown event"))
            "cashier/makeReceiptPrint" -> makeReceipt(b, now)
            "cashier/getReceipt" -> listOfNotNull(receipts[b.str("rid")]?.let { receiptJson(it, now) })
            "cashier/getReceiptBets" -> receipts[b.str("rid")]?.let { r -> r.lines.map { lineJson(r, it) } }.orEmpty()
            "receipt/getReceiptPrint" -> Html(ticketHtml(receipt(b.str("id")), copy = b.str("type") == "copy"))
            "cashier/makeCopyReceipt" -> {
                val old = receipt(b.str("receipt"))
                val event = old.game.events.first { it.isOpen }
                val r = Receipt("${nextReceiptId++}", old.game, event, now, old.lines.map { Line(it.key, it.stake, it.ord) })
                receipts[r.id] = r
                mapOf("result" to true, "message" to r.id)
            }
            "cashier/payoutReceipt" -> {
                val r = receipts[b.str("id")]
                val ok = r?.status == "not_paid"
                if (ok) r!!.run { status = "paid"; paid = now }
                mapOf("result" to ok)
            }
            "cashier/cancelReceipt" -> {
                val r = receipts[b.str("id")]
                val ok = r?.status == "not_played" && r.event.isOpen && r.event.time > now
                if (ok) r!!.run { status = "rejected"; rejected = now; lines.forEach { it.status = "rejected" } }
                mapOf("result" to ok, "message" to if (ok) "Receipt ${b.str("id")} cancelled" else "Receipt cannot be cancelled")
            }
            "cashier/getAllReceipts" -> inRange(b).sortedByDescending { it.created }.map { receiptJson(it, now) }
            "cashier/getDailyData" -> {
                val list = inRange(b).filter { it.status != "rejected" }
                val sums = mapOf(
                    "sum_in_all" to list.sumOf { it.stake },
                    "sum_out_all" to list.filter { it.status == "paid" }.sumOf { it.payout },
                    "sum_payout_all_pend" to list.filter { it.status == "not_paid" }.sumOf { it.payout },
                ).mapValues { round2(it.value) }
                val all = sums + ("balance_all" to round2(sums.getValue("sum_in_all") - sums.getValue("sum_out_all")))
                listOf(all + all.map { (k, v) -> "${k}_formatted" to money(v) })
            }
            else -> throw Fail(404, "Unknown call $call")
        }
    }

    private fun game(id: String?, type: String? = null) =
        games.firstOrNull { "${it.id}" == id && (type == null || it.type == type) } ?: throw Fail(404, "Unknown game $id")

    private fun event(id: String?) = games.flatMap { it.events }.firstOrNull { "${it.id}" == id }

    private fun receipt(id: String?) = receipts[id] ?: throw Fail(404, "Unknown receipt $id")

    private fun inRange(b: JsonObject): List<Receipt> {
        val fmt = SimpleDateFormat("dd.MM.yyyy HH:mm").apply { isLenient = false }
        val (from, to) = listOf("date_start", "date_end").map { key ->
            runCatching { fmt.parse(b.str(key)).time }.getOrElse { throw Fail(400, "Bad $key: ${b.str(key)}") }
        }
        return receipts.values.filter { it.created in from until to + 60_000 }
    }

    private fun raceBets(e: StubEvent): Any {
        val odds = e.odds ?: throw Fail(404, "Not a race")
        val n = e.game.runners
        val others = { a: Int -> (1..n).filter { it != a } }
        val exacta = (1..n).associate { a -> "p$a" to others(a).associate { "p$it" to odds.exacta(a, it) } }
        val trifecta = (1..n).associate { a ->
            "trifecta_bets_$a" to others(a).associate { b -> "p$b" to others(a).filter { it != b }.associate { "p$it" to odds.trifecta(a, b, it) } }
        }
        val lowest = mapOf("win" to odds.win.min(), "exacta" to exacta.values.minOf { it.values.min() },
            "trifecta" to trifecta.values.minOf { m -> m.values.minOf { it.values.min() } })
        return trifecta.mapValues { (_, m) -> m.mapValues { (_, v) -> v.mapValues { odd(it.value) } } } + mapOf(
            "event_date" to date(e.time, "yyyy-MM-dd HH:mm:ss"), "event_date_ts" to e.time / 1000,
            "main_bets" to (1..n).associate { "p$it" to mapOf("win_odds" to odd(odds.win[it - 1])) },
            "extra_bets" to emptyMap<String, String>(),
            "exacta_bets" to exacta.mapValues { (_, m) -> m.mapValues { odd(it.value) } },
            "lowest_odds" to lowest.mapValues { odd(it.value) },
        )
    }

    private fun makeReceipt(b: JsonObject, now: Long): Any {
        if (b.str("bill") != "${bill["bill"]}") throw Fail(422, "Wrong bill ${b.str("bill")}")
        val game = games.firstOrNull { "${it.id}" == b.str("game") } ?: throw Fail(422, "Unknown game ${b.str("game")}")
        val bets = (b["bets"] as? JsonArray)?.map { it.jsonObject }.orEmpty()
        if (bets.isEmpty()) throw Fail(422, "No bets")
        // The app sends the draw's id and its public number; either field may hold either.
        val refs = bets.flatMap { listOf(it.str("event"), it.str("public_event")) }.toSet()
        val event = game.events.firstOrNull { "${it.id}" in refs } ?: game.events.lastOrNull { "${it.publicId}" in refs }
        if (event == null || !event.isOpen || event.time <= now) throw Fail(422, "The draw is closed")
        val min = bill["min_bet"] as Double
        val max = bill["max_bet"] as Double
        val lines = bets.mapIndexed { i, bet ->
            val key = bet.str("bet").lowercase()
            val stake = bet.str("bet_value").toDoubleOrNull() ?: throw Fail(422, "No stake for $key")
            if (stake < min || stake > max) throw Fail(422, "Stake $stake of $key is outside ${money(min)} - ${money(max)}")
            if (!key.startsWith(game.betAlias) || game.multiplier(key.removePrefix(game.betAlias), game.draw(rnd), event.odds) == null)
                throw Fail(422, "Unknown bet $key")
            Line(key, round2(stake), i + 1)
        }
        val r = Receipt("${nextReceiptId++}", game, event, now, lines)
        receipts[r.id] = r
        return mapOf("result" to true, "message" to "Receipt ${r.id} accepted", "receipt" to r.id, "html" to ticketHtml(r, copy = false))
    }

    private fun receiptJson(r: Receipt, now: Long): Map<String, Any?> {
        val pattern = "dd.MM.yyyy HH:mm:ss"
        val canCancel = r.status == "not_played" && r.event.isOpen && r.event.time > now
        return mapOf(
            "id" to r.id, "all_can_payout" to if (r.status == "not_paid") "y" else "n",
            "can_cancel" to if (canCancel) "y" else "n", "cashier_accept" to LOGIN,
            "cashier_paid" to r.paid?.let { LOGIN }, "cashier_reject" to r.rejected?.let { LOGIN },
            "check_data_tz" to date(r.created, pattern),
            "disable_print" to if ("bill_disable_print_receipt" in billGroups) "y" else "n",
            "game_name" to r.game.name, "is_protected" to "n", "payout_date_tz" to r.paid?.let { date(it, pattern) },
            "receipt_owner" to LOGIN, "reject_date_tz" to r.rejected?.let { date(it, pattern) }, "status" to r.status,
            "sum_bets" to r.stake, "sum_bets_formatted" to money(r.stake),
            "sum_payout" to r.payout, "sum_payout_formatted" to money(r.payout), "sum_payout_wo_jackpot" to r.payout,
            "event_date" to r.event.time / 1000, "animation_duration" to ANIMATION,
        )
    }

    private fun lineJson(r: Receipt, l: Line) = mapOf(
        "bet_event" to "${r.event.id}", "receipt" to r.id, "bet_sum" to l.stake,
        "bet_value" to l.key.removePrefix(r.game.betAlias), "bet_name" to l.key, "status" to l.status,
        "payout" to odd(l.payout), "payout_num" to l.payout, "public_id" to "${r.event.publicId}", "fid_group" to null,
        "bet_alias" to r.game.betAlias, "bet_need_translate" to "n", "event_date" to r.event.time / 1000,
        "game_id" to "${r.game.id}", "game_name" to r.game.name, "animation_duration" to ANIMATION,
        "bet_id" to "${r.id}-${l.ord}", "bonus_multiplier" to 1.0, "event_result" to r.event.result?.joinToString(","),
        "total_payout" to odd(r.payout), "receipt_rejects_left" to if (r.status == "not_played") "1" else "0", "ord" to l.ord,
    )

    private fun ticketHtml(r: Receipt, copy: Boolean): String {
        val rows = r.lines.joinToString("") { "<tr><td>${it.key.removePrefix(r.game.betAlias)}</td><td align=\"right\">${money(it.stake)}</td></tr>" }
        return """<html><head><meta charset="utf-8"></head><body style="font-family:monospace;width:300px">
            |<h3>${r.game.name}</h3>${if (copy) "<p><b>COPY</b></p>" else ""}
            |<p>Receipt <span id="receipt-id">${r.id}</span><br>${date(r.created, "dd.MM.yyyy HH:mm:ss")}<br>Cashier $LOGIN</p>
            |<p>Draw #${r.event.publicId} at ${date(r.event.time, "dd.MM.yyyy HH:mm")}</p>
            |<table style="width:100%">$rows</table>
            |<p>Total ${bill["symbol"]}${money(r.stake)}</p>
            |<div>${barcodeSvg(r.id)}</div><div style="text-align:center">${r.id}</div>
            |</body></html>""".trimMargin()
    }

    // ---- games host (/api/game) ----

    private fun gamesHost(call: String, b: JsonObject): Any = when (call) {
        "getLastsEvents" -> drawn(b).take(b["cnt"]?.jsonPrimitive?.contentOrNull?.toIntOrNull() ?: 30).map(::lastEvent)
        "getEventResult" -> drawn(b).firstOrNull { "${it.id}" == b.str("event_id") || "${it.publicId}" == b.str("event_id") }
            ?.let(::lastEvent) ?: throw Fail(404, "Event not found")
        else -> throw Fail(404, "Unknown call $call")
    }

    private fun drawn(b: JsonObject) = game(b.str("game_id")).events.filter { !it.isOpen }.sortedByDescending { it.publicId }

    private fun lastEvent(e: StubEvent) = mapOf(
        "tir" to "${e.publicId}", "result" to e.result!!.joinToString(","), "status" to "finished",
        "event_date" to date(e.time, "dd.MM.yyyy HH:mm:ss"), "event_date_ts" to "${e.time / 1000}",
    )
}

/** Runs the server on a loopback port (first argument, default 8080) until the process ends. */
fun main(args: Array<String>) {
    val server = StubServer().start(args.firstOrNull()?.toInt() ?: 8080)
    println("cashbox replacement server on ${server.baseUrl} (cashier ${StubServer.LOGIN} / ${StubServer.PASSWORD})")
    println("Start the app with -Dcashbox.server=${server.baseUrl}")
    Thread.currentThread().join()
}
