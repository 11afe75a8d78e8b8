/*
 * Renders a language picker as a text button that shows the current language's icon and code and
 * toggles a popup menu listing the available languages. Choosing an entry passes it to onSelect
 * and closes the menu. The only state held here is whether the menu is open. The shown language
 * comes solely from selected, so the caller must store the choice and pass it back for the button
 * to change.
 */
package com.alrovo.cashbox.feature.auth.ui.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.MenuDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.alrovo.cashbox.models.Language

/**
 * items fixes both which languages are offered and their order; an empty list opens an empty menu.
 */
@Composable
fun LanguageDropdown(
    selected: Language,
    onSelect: (Language) -> Unit,
    modifier: Modifier = Modifier,
    items: List<Language> = listOf(Language.EN, Language.ES, Language.FR, Language.PT, Language.RU)
) {
    // remember keeps the open flag across recompositions; without it, every redraw would close the
    // menu.
    var expanded by remember { mutableStateOf(false) }

    Box(modifier = modifier) {
        // Clicking the button while the menu is open closes it instead of reopening it.
        TextButton(
            onClick = { expanded = !expanded },
            shape = MaterialTheme.shapes.small
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Image(
                    painter = painterResource(selected.icon),
                    contentDescription = selected.code,
                    modifier = Modifier.size(20.dp)
                )
                // The leading space separates the code from the icon, since the Row adds no
                // spacing of its own.
                Text(
                    text = " ${selected.code}",
                    style = MaterialTheme.typography.bodyMedium
                )
                ExposedDropdownMenuDefaults.TrailingIcon(expanded = expanded)
            }
        }

        // Tapping outside the menu or pressing back triggers onDismissRequest, which closes the
        // menu without calling onSelect.
        DropdownMenu(
            expanded = expanded,
            onDismissRequest = { expanded = false },
            containerColor = MaterialTheme.colorScheme.surface
        ) {
            // Each entry's click reports its language and then closes the menu. The currently
            // selected language is also listed, and picking it still calls onSelect.
            items.forEach { lang ->
                DropdownMenuItem(
                    text = {
                        Row(verticalAlignment = Alignment.Top) {
                            Image(
                                painter = painterResource(lang.icon),
                                contentDescription = lang.code,
                                modifier = Modifier.size(20.dp)
                            )
                            Text(
                                text = " ${lang.code}",
                                style = MaterialTheme.typography.bodyMedium
                            )
                        }
                    },
                    onClick = {
                        onSelect(lang)
                        expanded = false
                    },
                    colors = MenuDefaults.itemColors()
                )
            }
        }
    }
}
