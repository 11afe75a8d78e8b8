package com.alrovo.cashbox.config

import android.net.Uri
import com.alrovo.cashbox.http.serialization.GameType

object Routes {
    const val GAMES = "games"
    const val GAME = "game/{id}/{name}/{type}/{kind}"
    const val REPORT = "report"
    const val RECEIPTS = "receipts/{gameName}"
    const val LAST_EVENTS = "last_events/{gameId}/{gameName}"

    /**
     * A null kind is written as the text "null". For example, game(3, GameType.RACE6, "X") gives
     * "game/3/X/RACE6/null". Names are URI-encoded, so a "/" or "?" in them stays in their segment.
     */
    fun game(id: Int, type: GameType, name: String, kind: String? = null) =
        "game/$id/${Uri.encode(name)}/${type.name}/$kind"

    fun events(gameId: String, gameName: String) =
        "last_events/$gameId/${Uri.encode(gameName)}"

    fun receiptByGame(gameName: String) = "receipts/${Uri.encode(gameName)}"
}
