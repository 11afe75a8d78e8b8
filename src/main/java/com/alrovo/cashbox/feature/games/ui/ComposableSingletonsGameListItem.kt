/*
 * Builds one preview lambda that stacks three GameListItem rows in a padded column spaced 8.dp
 * apart, so the item can be seen with differing game types and selection states. Each row gets
 * no-op click and toggle handlers and a zero cntUnconfirmed, so only the first three Game
 * arguments and isSelected change between rows.
 */
package com.alrovo.cashbox.feature.games.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.alrovo.cashbox.http.serialization.Game
import com.alrovo.cashbox.http.serialization.GameType

// Shared composable lambdas of the game list item.
object ComposableSingletonsGameListItem {
    // Sample list of games, the last one selected.
    internal val gameListItemPreview: @Composable () -> Unit = @Composable {
        Column(
            modifier = Modifier
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            GameListItem(
                game = Game("Minimalitos", 1, GameType.ROULETTE13, cntUnconfirmed = 0),
                isSelected = false,
                onClick = {},
                onToggle = {}
            )
            GameListItem(
                game = Game("Race6 Dogs", 2, GameType.RACE6, cntUnconfirmed = 0),
                isSelected = false,
                onClick = {},
                onToggle = {}
            )
            // Only this row passes isSelected = true, which puts the selected and unselected
            // styling side by side in one preview.
            GameListItem(
                game = Game("Keno", 3, GameType.KENO, cntUnconfirmed = 0),
                isSelected = true,
                onClick = {},
                onToggle = {}
            )
        }
    }
}
