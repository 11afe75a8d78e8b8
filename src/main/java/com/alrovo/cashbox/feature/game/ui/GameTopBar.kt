/*
 * Draws a game screen's top app bar showing a normalized game title, the next round id, the event
 * date in the session timezone and a live countdown to a scheduled epoch time. The composable
 * keeps the remaining milliseconds in state keyed to the deadline, and a coroutine loop refreshes
 * that state on whole-second boundaries. The loop fires a close-bets callback once inside the last
 * five seconds and an end callback once at zero. Private helpers turn milliseconds into text like
 * "17m 37s" and reformat the UTC event string under a GMT offset built from values like "UTC-5".
 */
package com.alrovo.cashbox.feature.game.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.alrovo.cashbox.R
import com.alrovo.cashbox.ui.theme.CashboxTheme
import com.alrovo.cashbox.utils.SessionStore
import kotlinx.coroutines.delay

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun GameTopBar(
    nextRoundId: String,                 // "26"
    onBack: () -> Unit = {},
    onTimerEnd: () -> Unit = {},
    onCloseBets: () -> Unit = {},
    scheduledAtEpochMillis: Long,        // TARGET time for countdown (epoch millis)
    eventDate: String,                   // "YYYY-MM-DDTHH:MM:SS.sssZ"
    title: String = "Title"              // optional: "Animalitos", "Horse Race", etc.
) {
    // Falls back to "UTC-5" when the options or their timezone are null; collecting the flow as
    // state makes the date text update when SessionStore options change.
    val timezone = SessionStore.options.collectAsState().value?.timezone ?: "UTC-5"
    // rememberUpdatedState lets the long-running countdown loop call the latest callbacks without
    // restarting when the caller passes new lambdas.
    val onTimerEndState = rememberUpdatedState(onTimerEnd)
    val onCloseBetsState = rememberUpdatedState(onCloseBets)
    // Always compute remaining from epoch, no drift
    val leftMs = remember(scheduledAtEpochMillis) {
        // Seeded with the real remaining time so the first frame is correct before the loop runs;
        // a deadline already in the past starts at 0 and shows "now".
        mutableLongStateOf(
            (scheduledAtEpochMillis - System.currentTimeMillis()).coerceAtLeast(0L)
        )
    }

    // Format the event date & time once
    val formattedDate = remember(eventDate, timezone) {
        formatEventDate(eventDate, timezone)
    }

    // One-shot triggers for this deadline
    val closeFired = remember(scheduledAtEpochMillis) { mutableStateOf(false) }
    // Both flags are recreated when scheduledAtEpochMillis changes, so each new deadline can fire
    // each callback once.
    val endFired = remember(scheduledAtEpochMillis) { mutableStateOf(false) }

    // Title: normalized game name derived from the given title
    val displayTitle = when {
        // Branches are tried in order, so a title containing both "animalitos" and "race6" shows
        // "Animalitos". For example "RACE8_dogs" becomes "Race8 Dogs". "dogs" and "horses" are
        // only checked inside a race branch, so "Horse Races" falls through unchanged.
        title.contains("animalitos", ignoreCase = true) -> "Animalitos"
        title.contains("race6", ignoreCase = true) -> {
            when {
                title.contains("dogs", ignoreCase = true) -> "Race6 Dogs"
                title.contains("horses", ignoreCase = true) -> "Race6 Horses"
                else -> "Race6"
            }
        }

        title.contains("race8", ignoreCase = true) -> {
            when {
                title.contains("dogs", ignoreCase = true) -> "Race8 Dogs"
                title.contains("horses", ignoreCase = true) -> "Race8 Horses"
                else -> "Race8"
            }
        }

        title.contains("race7", ignoreCase = true) -> {
            when {
                title.contains("dogs", ignoreCase = true) -> "Race7 Dogs"
                title.contains("horses", ignoreCase = true) -> "Race7 Horses"
                else -> "Race7"
            }
        }

        else -> title
    }

    // Countdown loop
    LaunchedEffect(scheduledAtEpochMillis) {
        while (true) {
            val now = System.currentTimeMillis()
            val remaining = (scheduledAtEpochMillis - now).coerceAtLeast(0L)
            leftMs.value = remaining

            // The window is inclusive, from 1000 to 5000 ms. If the effect starts with less than
            // one second left, only the end callback fires.
            if (!closeFired.value && remaining in 1000..5000) {
                closeFired.value = true
                onCloseBetsState.value.invoke()
            }

            if (!endFired.value && remaining == 0L) {
                endFired.value = true
                onTimerEndState.value.invoke()
                // Leaving the loop after the end callback stops all further state updates for this
                // deadline.
                break
            }

            // Sleeps to the next whole-second boundary so the display ticks on exact seconds. For
            // example, 17_370 ms left waits 370 ms; the next pass sees about 17_000 and then waits
            // a full 1000.
            val wait = if (remaining % 1000 == 0L) 1000L else remaining % 1000
            delay(wait)
        }
    }

    // Reading leftMs.value here subscribes this composable to each tick. The string is rebuilt
    // only when the value changes.
    val remaining = remember(leftMs.value) { formatRemaining(leftMs.value) }

    TopAppBar(
        title = {
            Column {
                // Line 1: Title + "Next TIR" + ID
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // weight(1f) lets the title take the leftover width and ellipsize, keeping the
                    // label and round id visible at the end.
                    Text(
                        text = displayTitle,
                        style = MaterialTheme.typography.titleLarge,
                        fontWeight = FontWeight.Bold,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                        modifier = Modifier.weight(1f),
                        color = MaterialTheme.colorScheme.onPrimary
                    )
                    Spacer(Modifier.width(8.dp))
                    Text(
                        text = stringResource(R.string.next_tir),
                        style = MaterialTheme.typography.labelSmall,
                        color = MaterialTheme.colorScheme.onPrimary
                    )
                    Spacer(Modifier.width(6.dp))
                    Text(
                        text = nextRoundId,
                        style = MaterialTheme.typography.titleSmall,
                        color = MaterialTheme.colorScheme.onPrimary
                    )
                }

                // Line 2: Date/time (left) + countdown (right)
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(end = 16.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        text = formattedDate,
                        style = MaterialTheme.typography.labelSmall,
                        color = MaterialTheme.colorScheme.onPrimary,
                        maxLines = 1
                    )
                    Spacer(Modifier.width(8.dp))
                    Text(
                        text = remaining,
                        style = MaterialTheme.typography.labelSmall,
                        color = MaterialTheme.colorScheme.onPrimary
                    )
                }
            }
        },
        navigationIcon = {
            IconButton(onClick = onBack) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
            }
        },
        colors = TopAppBarDefaults.topAppBarColors(
            containerColor = MaterialTheme.colorScheme.primaryContainer
        )
    )
}

/* ---------------- Helpers ---------------- */

private fun formatRemaining(ms: Long): String {
    // Partial seconds are truncated. 1_057_000 ms gives 1057 s, so h=0, m=17, s=37 and the result
    // is "17m 37s". 3_605_000 ms gives "1h 00m 05s", because minutes print whenever hours do.
    // 9_500 ms gives "09s".
    if (ms <= 0) return "now"
    val totalSeconds = ms / 1000
    val h = totalSeconds / 3600
    val m = (totalSeconds % 3600) / 60
    val s = totalSeconds % 60
    return buildString {
        if (h > 0) append("${h}h ")
        if (m > 0 || h > 0) append("%02dm ".format(m))
        append("%02ds".format(s))
    }.trim()
}

/**
 * Turns "UTC±H[H][[:]MM]" into a Java GMT offset ID. For example "utc-5" becomes "GMT-05:00", and
 * "UTC+5:30" or "UTC+0530" becomes "GMT+05:30". Any other input is returned as given and treated
 * as a zone ID such as "America/Caracas".
 */
private fun normalizeUtcOffsetToTimeZoneId(tz: String?): String {
    if (tz.isNullOrBlank()) return "UTC"
    val t = tz.trim().uppercase()

    if (t == "UTC") return "UTC"

    val regex = Regex("^UTC([+-])(\\d{1,2})(?::?(\\d{2}))?$")
    val match = regex.matchEntire(t)

    if (match != null) {
        val sign = match.groupValues[1]
        val hour = match.groupValues[2].padStart(2, '0')
        // An absent minutes group yields an empty string rather than null, and padStart turns it
        // into "00".
        val minute = match.groupValues.getOrNull(3)?.padStart(2, '0') ?: "00"

        // Builds a GMT offset ID like GMT-05:00
        return "GMT$sign$hour:$minute"
    }

    // If nothing matched, assume it's already a valid Java timezone ID
    return tz
}

// Formats to "dd.MM HH:mm" in the provided timezone (default UTC-5)
private fun formatEventDate(eventDate: String, timezone: String = "UTC-5"): String {
    return try {
        // With a non-lenient parser, the input must have exactly this shape, including the literal
        // Z, and is read as UTC. A parse failure throws and the catch returns the raw string.
        val input = java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", java.util.Locale.US)
        input.timeZone = java.util.TimeZone.getTimeZone("UTC")
        input.isLenient = false
        val date = input.parse(eventDate) ?: return eventDate

        val id = normalizeUtcOffsetToTimeZoneId(timezone)
        val out = java.text.SimpleDateFormat("dd.MM HH:mm", java.util.Locale.US)
        // TimeZone.getTimeZone returns GMT for an ID it does not recognize, so an unknown zone
        // prints UTC time instead of failing. For example "2024-06-10T16:05:42.123Z" with "UTC-5"
        // gives "10.06 11:05".
        out.timeZone = java.util.TimeZone.getTimeZone(id)
        out.format(date)
    } catch (_: Exception) {
        eventDate
    }
}

@Preview(showBackground = true)
@Composable
private fun GameTopBarPreview() {
    CashboxTheme {
        // The deadline is 17 min 37 s ahead, so the preview countdown starts at "17m 37s".
        val nowPlus = System.currentTimeMillis() + 17 * 60_000 + 37_000
        GameTopBar(
            nextRoundId = "26",
            onBack = {},
            scheduledAtEpochMillis = nowPlus,
            eventDate = "2024-06-10T16:05:42.123Z",
            onTimerEnd = {},
            title = "Horse Races"
        )
    }
}
