/*
 * Renders one bet as a bordered card showing a ticket-number badge, a readable form of the bet
 * label, the event start time, the stake with its multiplier and the possible payout. BetCard
 * first turns the raw label into display text, calling parseBetWithType for labels that contain
 * known game keywords. It then formats the start time, cached per timestamp, and lays out the
 * pieces in nested Columns and Rows.
 */
package com.alrovo.cashbox.feature.betting.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.alrovo.cashbox.R
import com.alrovo.cashbox.utils.MoneyFormatter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@Composable
fun BetCard(
    tir: String,
    eventStartAt: Long,
    label: String = "",
    value: Double,
    multiplier: Number
) {
    // The keyword checks are case-sensitive and run in order, so a label matching both groups,
    // such as one containing "pale" and "keno", takes the first branch.
    val betNumberPretty = when {
        label.contains("quiniela") ||
                label.contains("pale") ||
                label.contains("tripleta") ||
                label.contains("trifecta") ||
                label.contains("exacta") ||
                label.contains("win_")
                -> {
            // For example, "pale_11_22" becomes Pair("pale", [11, 22]) and then "Pale (11, 22)". A
            // label with no underscore gives an empty type and list, so the text is " ()".
            parseBetWithType(label).let{ (type, values) ->
                "${type.capitalize(Locale.US)} (${values.joinToString(", ")})"
            }
        }
        label.contains("keno") -> {
            // Keno labels drop the type and keep only the numbers, so "keno_3_7_12" shows as
            // "3;7;12".
            parseBetWithType(label).let { (_, values) ->
                values.joinToString(";")
            }
        }
        else -> label
    }

    // Keyed on eventStartAt, so the formatter is rebuilt only when the timestamp changes. Date
    // takes epoch milliseconds, and the pattern uses the device locale.
    val formattedDate = remember(eventStartAt) {
        SimpleDateFormat("dd.MM HH:mm:ss", Locale.getDefault()).format(
            Date(eventStartAt)
        )
    }

    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = MaterialTheme.shapes.medium,
        shadowElevation = 2.dp,
        border = BorderStroke(1.dp, Color(0xFFE0E0E0))
    ) {

        Column {
            Column(
                modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
                verticalArrangement = Arrangement.spacedBy(4.dp)
            ) {
                Row {
                    Box(
                        modifier = Modifier
                            .background(
                                color = MaterialTheme.colorScheme.background,
                                shape = MaterialTheme.shapes.small
                            )
                    ) {
                        Text(
                            "#${tir}",
                            modifier = Modifier.padding(horizontal = 12.dp, vertical = 2.dp),
                            color = MaterialTheme.colorScheme.onBackground,
                            style = MaterialTheme.typography.bodyMedium
                        )
                    }
                    // weight(1f) gives this text the row width left after the badge, and End
                    // alignment pushes it to the right edge.
                    Text(
                        text = "– $betNumberPretty",
                        modifier = Modifier.weight(1f),
                        textAlign = TextAlign.End,
                        style = MaterialTheme.typography.titleMedium
                    )
                }

                Row {
                    Text(
                        text = "${stringResource(id = R.string.start_on)} ${formattedDate}",
                        style = MaterialTheme.typography.bodySmall
                    )
                    // The multiplier is printed with its own toString, so 2 shows as "X2" and 2.5
                    // as "X2.5".
                    Text(
                        text = "${MoneyFormatter.formatCurrencyFull(value)} X${multiplier}",
                        modifier = Modifier.weight(1f),
                        textAlign = TextAlign.End,
                        style = MaterialTheme.typography.bodySmall
                    )
                }

                Spacer(modifier = Modifier.height(8.dp))

                // The payout is the stake times the multiplier as a Double, for example 100.0 × 3
                // = 300.0 before currency formatting.
                Text(
                    text = "${stringResource(id = R.string.possible_win)}: ${MoneyFormatter.formatCurrencyFull(value * multiplier.toDouble())}",
                    modifier = Modifier.fillMaxWidth(),
                    color = MaterialTheme.colorScheme.primary,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.End,
                    style = MaterialTheme.typography.bodySmall
                )
            }
        }
    }
}


// Ejemplo: parseBetWithType("pale_11_22") → Pair("pale", listOf(11, 22))
private fun parseBetWithType(input: String): Pair<String, List<Int>> {
    val parts = input.lowercase().split("_").toMutableList()

    // Fewer than two parts means the input had no underscore, so there is no number to read.
    if (parts.size < 2) return Pair("", emptyList())

    val type = parts.first()
    // Parts that are not integers are dropped silently, so "pale_11_x_22" yields [11, 22].
    val numbers = parts.drop(1).mapNotNull { it.toIntOrNull() }

    return Pair(type, numbers)
}
