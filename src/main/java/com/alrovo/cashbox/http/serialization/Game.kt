/*
 * Describes one game as decoded from JSON with kotlinx.serialization, mapping snake_case keys onto
 * properties and delegating game type and the enabled flags to custom serializers. At construction
 * it derives two values from the name that are not serialized: an interval in minutes and a
 * cleaned title for display. A drawable resource for the game is chosen from the game type, the
 * name and the bet alias code each time icon is read.
 */
package com.alrovo.cashbox.http.serialization

import com.alrovo.cashbox.R
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

/**
 * Only name, id and cntUnconfirmed have no default, so decoding fails if any of them is missing.
 */
@Serializable
data class Game(
    val name: String,
    val id: Int,

    @SerialName("game_type")
    @Serializable(with = GameTypeSerializer::class)
    val gameType: GameType = GameType.UNKNOWN,

    @SerialName("game_kind")
    val gameKind: String? = null,

    @SerialName("bet_alias_code")
    val betAliasCode: String? = null,

    @SerialName("extra_bet_type")
    val extraBetType: String? = null,

    @SerialName("cnt_uncomfirmed")
    val cntUnconfirmed: Int,

    @SerialName("main_enabled")
    @Serializable(with = TBooleanAsNullableSerializer::class)
    val mainEnabled: Boolean? = null,

    @SerialName("extra_enabled")
    @Serializable(with = TBooleanAsNullableSerializer::class)
    val extraEnabled: Boolean? = null,

    @SerialName("exacta_enabled")
    @Serializable(with = TBooleanAsNullableSerializer::class)
    val exactaEnabled: Boolean? = null,

    @SerialName("trifecta_enabled")
    @Serializable(with = TBooleanAsNullableSerializer::class)
    val trifectaEnabled: Boolean? = null
) {
    /** Minutos de intervalo, por ejemplo “2 min” → 2. Si no hay coincidencia, 3. */
    @Transient
    val intervalMinutes: Int = Regex("(?i)(\\d{1,2})\\s*(?:min|m)\\b")
        .find(name)?.groupValues?.getOrNull(1)?.toIntOrNull() ?: 3

    /** Nombre limpio para UI (sin “1 min / 2 min”), cortado antes del primer punto. */
    @Transient
    val displayName: String = run {
        // Only the text before the first dot is kept, so everything after it is dropped.
        val base = name.substringBefore('.')
        // Removes every interval match, whereas intervalMinutes reads only the first one; for
        // example "ruleta - 2 min" becomes "ruleta - ".
        val noInterval = Regex("(?i)(\\d{1,2})\\s*(?:min|m)\\b").replace(base, "")
        val spaced = Regex("\\s{2,}").replace(noInterval, " ")
        // Strips a trailing dash left behind by the removal, so "ruleta - " becomes "ruleta",
        // which is then capitalized to "Ruleta".
        val trimmedDash = Regex("\\s*[-–—]\\s*$").replace(spaced, "").trim()
        // Frase capitalizada (primera en mayúscula)
        if (trimmedDash.isEmpty()) trimmedDash else trimmedDash.replaceFirstChar { c ->
            if (c.isLowerCase()) c.titlecase() else c.toString()
        }
    }

    /**
     * The getter has no backing field, so it is recomputed on each read and is not part of the
     * serialized form.
     */
    val icon: Int
        get() = when (gameType) {
            // The first matching branch wins, so a name containing both "ruletapro" and "beisbol"
            // gets roulette3.
            GameType.ROULETTE -> when {
                name.contains("ruletapro", ignoreCase = true) -> R.drawable.roulette3
                name.contains("beisbol", ignoreCase = true) -> R.drawable.beisbolito
                // The empty check runs first and short-circuits, so the !! is only reached when
                // betAliasCode is not null.
                betAliasCode.isNullOrEmpty().not() && betAliasCode!!.contains("animalitos", ignoreCase = true) -> {
                    R.drawable.animalitos_black
                }

                else -> R.drawable.spin2win
            }

            GameType.ROULETTE13 -> if (name.contains("minimalitos", ignoreCase = true))
                R.drawable.minimalitos_black else R.drawable.roulette3

            GameType.RACE6, GameType.RACE8, GameType.RACE7 -> raceIcon(this.name)
            GameType.KENO, GameType.PICK, GameType.LOTTO100, GameType.LOTOX,
            GameType.LOTTO100V3 -> R.drawable.keno_black
            GameType.UNKNOWN, GameType.RACE82 -> R.drawable.game_common
        }

    /**
     * The checks run in order, so a name containing both "dog" and "horse" gets the dogs icon.
     */
    private fun raceIcon(name: String): Int = when {
        name.contains("dog", ignoreCase = true) -> R.drawable.dogs6_black
        name.contains("moto", ignoreCase = true) -> R.drawable.moto_black
        name.contains("horse", ignoreCase = true) -> R.drawable.horses_black
        else -> R.drawable.game_common
    }
}
