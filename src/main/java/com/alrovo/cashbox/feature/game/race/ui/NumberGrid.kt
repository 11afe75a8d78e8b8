/*
 * Lays out a list of numbers as two equal-height rows of evenly weighted toggle buttons and
 * reports each tap through onPick. The caller owns the selection and the disabled set. The grid
 * only derives each button's flags from them, so a pick changes nothing shown until the caller
 * recomposes with new values.
 */
package com.alrovo.cashbox.feature.game.race.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.tooling.preview.PreviewDynamicColors
import androidx.compose.ui.tooling.preview.PreviewScreenSizes
import androidx.compose.ui.unit.dp

@Composable
fun NumberGrid(
    modifier: Modifier,
    numbers: List<Int>,
    selected: Int?,
    disabled: Set<Int>,
    onPick: (Int) -> Unit
) {
  // First half of the numbers goes in the top row, the rest in the bottom row.
  Column(
      modifier,
      verticalArrangement = Arrangement.spacedBy(8.dp),
      horizontalAlignment = Alignment.CenterHorizontally,
  ) {
    Row(
        modifier = Modifier.weight(1f),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
      // Integer division puts the smaller half on top when the count is odd: five numbers give two
      // on top and three below.
      numbers.take(numbers.size / 2).forEach { n ->
        val isSel = selected == n
        ToggleButton(
            Modifier.weight(1f),
            n,
            !(n in disabled && (selected == null || selected != n)),
            isSel,
            { _ -> onPick(n) }
        )
      }
    }
    Row(
        modifier = Modifier.weight(1f),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
      numbers.drop(numbers.size / 2).forEach { n ->
        val isSel = selected == n
        ToggleButton(
            Modifier.weight(1f),
            n,
            !(n in disabled) || (selected != null && selected == n),
            isSel,
            { _ -> onPick(n) })
      }
    }
  }
}

@PreviewDynamicColors
@PreviewScreenSizes
@Preview
@Composable
fun NumberGridPreview() {
  // Shows 1 selected and 2 and 3 disabled in the top row, with 4 to 6 all enabled below.
  NumberGrid(
      modifier = Modifier,
      numbers = (1..6).toList(),
      selected = 1,
      disabled = setOf(2, 3),
      onPick = {}
  )
}
