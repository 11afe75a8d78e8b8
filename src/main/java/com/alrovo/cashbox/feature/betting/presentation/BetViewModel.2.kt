package com.alrovo.cashbox.feature.betting.presentation

// Parses labels of the form "win_<p1>", "exacta_<p1>_<p2>" or "trifecta_<p1>_<p2>_<p3>".
internal fun parseBetLabel(label: String): ParsedBet? {
    val parts = label.split("_")

    return when (parts.firstOrNull()) {
        "win" -> {
            // Extra parts are ignored, so "win_3_9" still yields Win(3); a missing or non-numeric
            // number yields null.
            val p1 = parts.getOrNull(1)?.toIntOrNull() ?: return null
            ParsedBet.Win(p1)
        }

        "trifecta" -> {
            val p1 = parts.getOrNull(1)?.toIntOrNull()
            val p2 = parts.getOrNull(2)?.toIntOrNull()
            val p3 = parts.getOrNull(3)?.toIntOrNull()

            // One missing or non-numeric place rejects the whole label.
            if (p1 == null || p2 == null || p3 == null) null
            else ParsedBet.Trifecta(p1, p2, p3)
        }

        "exacta" -> {
            val p1 = parts.getOrNull(1)?.toIntOrNull()
            val p2 = parts.getOrNull(2)?.toIntOrNull()

            if (p1 == null || p2 == null) null
            else ParsedBet.Exacta(p1, p2)
        }

        else -> null
    }
}
