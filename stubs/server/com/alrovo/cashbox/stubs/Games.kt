package com.alrovo.cashbox.stubs

import java.util.Locale
import kotlin.random.Random

/*
 * The replacement server's games: what each type draws and what each bet key (the app's bet id
 * without the game's alias) pays: stake × the multiplier the app shows for it.
 */

/** Multipliers served by getKenoBets ("max" of each key); keno<k> pays when all k picks are drawn. */
internal val KENO_PAYS = linkedMapOf(
    "keno1" to 3.5, "keno2" to 14.0, "keno3" to 45.0, "keno4" to 120.0, "keno5" to 400.0,
    "keno6" to 1500.0, "keno7" to 5000.0, "keno8" to 15000.0, "keno9" to 40000.0,
    "keno10" to 100000.0, "evens" to 4.0, "tails" to 2.0, "heads" to 2.0
)

/** Multipliers served by getLotto100v3Bets: quiniela hits the first number drawn, palé two of
 * the three, tripleta all three. */
internal val V3_PAYS = mapOf("quiniela" to 60.0, "pale" to 1000.0, "tripleta" to 20000.0)

private val RED = setOf(1, 3, 5, 7, 9, 12, 14, 16, 18, 19, 21, 23, 25, 27, 30, 32, 34, 36)

internal class StubGame(
    val id: Int,
    val name: String,
    val type: String,
    val kind: String? = null,
    val aliasCode: String? = null,
) {
    val events = mutableListOf<StubEvent>()

    /** Minutes from "N min" in the name, else 3, as the app reads it. */
    val nameSeconds = (Regex("(?i)(\\d{1,2})\\s*(?:min|m)\\b").find(name)?.groupValues?.get(1)?.toInt() ?: 3) * 60

    val twoZeros get() = kind == "withtwozeros"
    val runners get() = type.removePrefix("RACE").toIntOrNull() ?: 0

    /** The alias the app puts in front of each label for this game type. */
    val betAlias
        get() = when (type) {
            "ROULETTE13" -> "r13_"
            "LOTTO100" -> "lotto100_"
            "LOTOX" -> "lotto-x-c5_"
            "LOTTO100V3" -> "l100v3-"
            else -> ""
        }

    /** One draw's result, as the list of its numbers (a race gives the finishing order). */
    fun draw(rnd: Random): List<String> = when (type) {
        "ROULETTE" -> listOf(roulettePick(36, rnd))
        "ROULETTE13" -> listOf(roulettePick(12, rnd))
        "LOTTO100" -> listOf(two(rnd.nextInt(100)))
        "LOTOX" -> listOf(two(rnd.nextInt(51)))
        "LOTTO100V3" -> (0..99).shuffled(rnd).take(3).map(::two)
        "KENO" -> (1..80).shuffled(rnd).take(20).sorted().map { "$it" }
        "PICK" -> List(3) { "${rnd.nextInt(10)}" }
        else -> (1..runners).shuffled(rnd).map { "$it" }
    }

    private fun roulettePick(items: Int, rnd: Random): String {
        val all = (0..items).map { "$it" } + if (twoZeros) listOf("00") else emptyList()
        return all[rnd.nextInt(all.size)]
    }

    /** What key pays against result r: 0.0 when it loses, null when the game has no such bet. */
    fun multiplier(key: String, r: List<String>, odds: RaceOdds?): Double? = when (type) {
        "ROULETTE" -> roulette(key, r[0], 36, 36.0)
        "ROULETTE13" -> roulette(key, r[0], 12, 12.0)
        "LOTTO100", "LOTOX" -> key.takeIf { it.matches(Regex("\\d\\d")) && it.toInt() <= if (type == "LOTOX") 50 else 99 }
            ?.let { if (it == r[0]) 80.0 else 0.0 }
        "LOTTO100V3" -> lottoV3(key, r)
        "KENO" -> keno(key, r.map(String::toInt))
        "RACE6", "RACE7", "RACE8" -> odds?.let { race(key, r.map(String::toInt), it) }
        else -> null
    }

    private fun roulette(key: String, r: String, items: Int, numberPays: Double): Double? {
        val zeros = if (twoZeros) listOf("0", "00") else listOf("0")
        if (key in zeros || key.toIntOrNull() in 1..items && !key.startsWith("0")) return if (key == r) numberPays else 0.0
        val n = if (r in zeros) 0 else r.toInt()
        val half = items / 2
        val colour = { c: String -> if (c == "red") n in RED else n !in RED }
        val win = when {
            key == "odd" || key == "even" -> n % 2 == (if (key == "odd") 1 else 0)
            key == "red" || key == "black" -> colour(key)
            key.matches(Regex("doz[1-3]")) -> (n - 1) / 12 == key.last() - '1'
            key.matches(Regex("sector_[a-f]")) -> (n - 1) / 6 == key.last() - 'a'
            key.matches(Regex("half[12](_red|_black)?")) ->
                (if (key[4] == '1') n <= half else n > half) && (key.length == 5 || colour(key.substring(6)))
            key in setOf("12_21", "13_31", "23_32", "11_22_33") -> r in key.split("_")
            else -> return null
        }
        return if (win && n > 0) 2.0 else 0.0
    }

    private fun lottoV3(key: String, r: List<String>): Double? {
        val parts = key.split("_")
        val pays = V3_PAYS[parts[0]] ?: return null
        val nums = parts.drop(1)
        if (nums.size != V3_PAYS.keys.indexOf(parts[0]) + 1 || nums.any { !it.matches(Regex("\\d\\d")) }) return null
        val win = when (nums.size) {
            1 -> nums[0] == r[0]
            else -> nums.toSet().size == nums.size && r.containsAll(nums)
        }
        return if (win) pays else 0.0
    }

    private fun keno(key: String, drawn: List<Int>): Double? {
        val firstHalf = drawn.count { it <= 40 }
        when (key) {
            "evens" -> return if (firstHalf * 2 == drawn.size) KENO_PAYS[key] else 0.0
            "tails" -> return if (firstHalf * 2 > drawn.size) KENO_PAYS[key] else 0.0
            "heads" -> return if (firstHalf * 2 < drawn.size) KENO_PAYS[key] else 0.0
        }
        val parts = key.split("_")
        val pays = KENO_PAYS[parts[0]]?.takeIf { parts[0].startsWith("keno") } ?: return null
        val picks = parts.drop(1).map { it.toIntOrNull() ?: return null }
        if (picks.size != parts[0].removePrefix("keno").toInt() || picks.toSet().size != picks.size || picks.any { it !in 1..80 }) return null
        return if (drawn.containsAll(picks)) pays else 0.0
    }

    private fun race(key: String, order: List<Int>, odds: RaceOdds): Double? {
        val parts = key.split("_")
        val p = parts.drop(1).map { it.toIntOrNull()?.takeIf { n -> n in 1..runners } ?: return null }
        if (p.toSet().size != p.size) return null
        val (size, pays) = when (parts[0]) {
            "win" -> 1 to { odds.win[p[0] - 1] }
            "exacta" -> 2 to { odds.exacta(p[0], p[1]) }
            "trifecta" -> 3 to { odds.trifecta(p[0], p[1], p[2]) }
            else -> return null
        }
        if (p.size != size) return null
        return if (order.take(size) == p) pays() else 0.0
    }
}

/** Odds of one race, drawn when its event is made: win odds per runner, the rest derived. */
internal class RaceOdds(runners: Int, rnd: Random) {
    val win = List(runners) { round2(1.5 + rnd.nextInt(0, 106) / 10.0) }
    fun exacta(a: Int, b: Int) = round2(win[a - 1] * win[b - 1] * 0.8)
    fun trifecta(a: Int, b: Int, c: Int) = round2(win[a - 1] * win[b - 1] * win[c - 1] * 0.6)
}

internal class StubEvent(val id: Long, val game: StubGame, val publicId: Int, var time: Long, rnd: Random) {
    var result: List<String>? = null
    val odds = if (game.runners > 0) RaceOdds(game.runners, rnd) else null
    val isOpen get() = result == null
}

internal fun two(n: Int) = n.toString().padStart(2, '0')
internal fun round2(d: Double) = Math.round(d * 100) / 100.0
internal fun money(d: Double) = String.format(Locale.US, "%,.2f", d)
internal fun odd(d: Double) = String.format(Locale.US, "%.2f", d)
