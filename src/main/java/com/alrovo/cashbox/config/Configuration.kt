package com.alrovo.cashbox.config

import com.alrovo.cashbox.http.serialization.GameType
import com.alrovo.cashbox.models.User

object Configuration {
    const val BASE_URL = "https://service.example/back/api/v1"
    const val QR_URL = "https://tickets.example"
    val VERSION_CONTROLLER_URL get() = serverUrl("http://releases.example")

    /**
     * Gives url with its scheme and host replaced by the JVM system property "cashbox.server"
     * (for example "http://127.0.0.1:41234"), so the app can talk to a replacement server; the
     * path is kept. Unset, url is returned as written.
     */
    fun serverUrl(url: String): String =
        System.getProperty("cashbox.server")?.let { url.replaceFirst(Regex("^\\w+://[^/]+"), it.trimEnd('/')) } ?: url

    /**
     * The set of game types listed as available. Membership is all that matters, so order has no
     * effect.
     */
    val availableGameTypes = setOf(
        GameType.ROULETTE13,
        GameType.LOTTO100,
        GameType.LOTTO100V3,
        GameType.RACE6,
        GameType.RACE8,
        GameType.RACE7,
        GameType.LOTOX,
        GameType.ROULETTE,
        GameType.KENO
    )

    /**
     * A shared, mutable user. It starts with login "unknown" and an empty password until code
     * assigns another.
     */
    var user = User(login = "unknown", password = "")

    }
