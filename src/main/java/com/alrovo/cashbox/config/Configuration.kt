package com.alrovo.cashbox.config

import com.alrovo.cashbox.http.serialization.GameType
import com.alrovo.cashbox.models.User

object Configuration {
    const val BASE_URL = "https://service.example/back/api/v1"
    const val QR_URL = "https://tickets.example"
    const val VERSION_CONTROLLER_URL = "http://releases.example"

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
     * A shared, mutable user. It starts with id "unknown" and an empty name until code assigns
     * another.
     */
    var user = User(id = "unknown", fullName = "")

    }
