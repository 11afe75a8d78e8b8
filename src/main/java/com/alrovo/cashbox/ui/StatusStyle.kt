/*
 * Turns a status string into a localized label and a pair of theme colors for drawing a status
 * badge. The input is lowercased before matching, so case does not matter. Any value that is not
 * recognized falls back to the "not played" style. It must run inside composition, because both
 * stringResource and MaterialTheme read composition locals.
 */
package com.alrovo.cashbox.ui

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource

import com.alrovo.cashbox.R

/**
 * Holds the resolved label text. contentColor is meant to be drawn on top of containerColor.
 */
data class StatusStyle(
    val text: String,
    val contentColor: Color,
    val containerColor: Color,
)

@Composable
fun statusUi(status: String): StatusStyle {
    /**
     * lowercase() with no argument is locale-invariant in Kotlin, so "PAID", "Paid" and "paid" all
     * match the same branch on every device locale.
     */
    val s = status.lowercase()
    /**
     * Each branch pairs a container color with its matching on-color. "paid" is a faded form of
     * the tertiary pair that "not_paid" shows at full strength: 0.8 alpha for the text and 0.3
     * alpha for the background. Any other string, such as "pending", gets the half-transparent
     * primary container of the else branch.
     */
    return when (s) {
        "rejected" -> StatusStyle(
            text = stringResource(R.string.rejected),
            contentColor = MaterialTheme.colorScheme.onErrorContainer,
            containerColor = MaterialTheme.colorScheme.errorContainer
        )

        "playing" -> StatusStyle(
            text = stringResource(R.string.playing),
            contentColor = MaterialTheme.colorScheme.onPrimaryContainer,
            containerColor = MaterialTheme.colorScheme.primaryContainer
        )

        "win" -> StatusStyle(
            text = stringResource(R.string.win),
            contentColor = MaterialTheme.colorScheme.onTertiaryContainer,
            containerColor = MaterialTheme.colorScheme.tertiaryContainer
        )

        "lost" -> StatusStyle(
            text = stringResource(R.string.lost),
            contentColor = MaterialTheme.colorScheme.onSurfaceVariant,
            containerColor = MaterialTheme.colorScheme.surfaceVariant
        )

        "paid" -> StatusStyle(
            text = stringResource(R.string.paid),
            contentColor = MaterialTheme.colorScheme.onTertiaryContainer.copy(alpha = 0.8f),
            containerColor = MaterialTheme.colorScheme.tertiaryContainer.copy(alpha = 0.3f)
        )

        "not_paid" -> StatusStyle(
            text = stringResource(R.string.not_paid),
            contentColor = MaterialTheme.colorScheme.onTertiaryContainer,
            containerColor = MaterialTheme.colorScheme.tertiaryContainer
        )

        else -> StatusStyle(
            text = stringResource(R.string.not_played),
            contentColor = MaterialTheme.colorScheme.onPrimaryContainer,
            containerColor = MaterialTheme.colorScheme.primaryContainer.copy(alpha = 0.5f)
        )
    }
}
