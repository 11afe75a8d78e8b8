/*
 * Draws a roulette betting board as a lazy grid with a fixed number of columns. The numbers 1 to
 * items fill the cells, and a full-width row after them holds 0, plus 00 when double zero is on.
 * The cell size comes from the box constraints so that cells fit both the width and the height,
 * and every BetItem shares that one square modifier. Each bet is keyed by its number as a string:
 * the caller's set decides what shows as selected, and taps go straight to toggleSelect, so the
 * caller owns the selection state.
 */
package com.alrovo.cashbox.feature.game.roulette13.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.alrovo.cashbox.R

@Composable
fun NumberBetItems(
    modifier: Modifier,
    isDoubleZero: Boolean,
    selected: Set<String> = emptySet(),
    skin: Skin = Skin.MINIMALITOS,
    items: Int = 12,
    toggleSelect: (String) -> Unit = {},
) {
    // Holds 0 through items, but the grid slices off 0 and draws it in its own row below.
    val numbers = (0..items).toList()
    // Boards of up to 12 numbers use 3 columns and larger ones use 6, so 36 numbers make 6 full
    // rows of 6.
    val columns = if (items <= 12) 3 else 6
    // The zero row spans every column, so 0 and 00 always sit alone on the last line.
    val zeroSpan = if (items <= 12) GridItemSpan(3) else GridItemSpan(6)

    BoxWithConstraints {
        val outerPadding = 12.dp
        val outerVertical = 8.dp
        val gap = 6.dp
        val zeroRowExtra = 56.dp

        val totalCells = items + 1
        // Ceiling division that counts the zero as a cell. For example, items=12 with 3 columns
        // gives (13+2)/3 = 5 rows, and items=36 with 6 columns gives (37+5)/6 = 7 rows.
        val rows = ((totalCells + columns - 1) / columns).coerceAtLeast(1)

        // ancho disponible por celda
        val widthPerItem: Dp = (maxWidth - outerPadding * 2 - gap * (columns - 1)) / columns

        // alto disponible por celda, descontando la fila del cero
        val availableHeight = (maxHeight - zeroRowExtra - outerVertical * 2).coerceAtLeast(0.dp)
        // A single row has no inner gaps to subtract, so it takes all of the available height.
        val heightPerItem: Dp = if (rows != 1) (availableHeight - gap * (rows - 1)) / rows else availableHeight

        // tamaño que cabe tanto en ancho como en alto
        val safeItemSize: Dp = minOf(widthPerItem, heightPerItem)

        // Modifier para los items (tamaño estable)
        val itemModifier = Modifier.size(safeItemSize)

        // Rows are spread with SpaceAround, while columns keep a fixed gap, which matches the gap
        // used in the width calculation.
        LazyVerticalGrid(
            columns = GridCells.Fixed(columns),
            modifier = modifier.fillMaxSize(),
            contentPadding = PaddingValues(horizontal = outerPadding, vertical = outerVertical),
            verticalArrangement = Arrangement.SpaceAround,
            horizontalArrangement = Arrangement.spacedBy(gap)
        ) {
            // números 1..items
            items(
                items = numbers.slice(1..items),
                key = { it }
            ) { value ->
                Box(
                    modifier = Modifier.fillMaxWidth(),
                    contentAlignment = Alignment.Center
                ) {
                    val numberLabel = value.toString()
                    // The label doubles as the bet id and as the suffix of the drawable name.
                    val imageId = getImageId(numberLabel, skin)
                    BetItem(
                        modifier = itemModifier,
                        imageId = imageId,
                        id = numberLabel,
                        skin = skin,
                        selected = selected.contains(numberLabel),
                        onSelect = toggleSelect
                    )
                }
            }

            // fila 0 (y 00 si doble cero)
            item(span = { zeroSpan }) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // 0
                    BetItem(
                        modifier = itemModifier,
                        imageId = getImageId("0", skin),
                        id = "0",
                        skin = skin,
                        selected = selected.contains("0"),
                        onSelect = toggleSelect
                    )
                    // 00 si corresponde
                    if (isDoubleZero) {
                        // Uses the same gap as the grid, so 0 and 00 are spaced like neighbouring
                        // cells.
                        Spacer(Modifier.width(gap))
                        BetItem(
                            modifier = itemModifier,
                            imageId = getImageId("00", skin),
                            id = "00",
                            skin = skin,
                            selected = selected.contains("00"),
                            onSelect = toggleSelect
                        )
                    }
                }
            }
        }
    }
}

/**
 * Shows 36 numbers, which gives 6 columns, with double zero on and two numbers preselected.
 */
@Preview(showBackground = true)
@Composable
fun NumberBetItemsPreview() {
    NumberBetItems(
        modifier = Modifier.fillMaxSize(),
        isDoubleZero = true,
        selected = setOf("1", "2"),
        skin = Skin.DEFAULT,
        items = 36,
        toggleSelect = {}
    )
}

private fun getImageId(number: String, skin: Skin = Skin.MINIMALITOS): Int {
    // Only ANIMALITOS gets its own prefix, and every other skin, DEFAULT included, uses the
    // minimalitos images.
    val base = when (skin) {
        Skin.ANIMALITOS -> "animalitos_$number"
        else -> "minimalitos_$number"
    }
    // Looks up the static field named base on R.drawable by reflection, so a name with no matching
    // field throws, and that failure is caught here.
    return runCatching {
        R.drawable::class.java.getField(base).getInt(null)
    }.getOrElse {
        // Falls back to the 00 image of the same prefix family, so the cell still shows an image.
        if (skin == Skin.ANIMALITOS) R.drawable.animalitos_00 else R.drawable.minimalitos_00
    }
}
