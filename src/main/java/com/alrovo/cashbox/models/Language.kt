/*
 * Enumerates five languages, each pairing an uppercase code string with a drawable resource used
 * as its icon.
 */
package com.alrovo.cashbox.models

import com.alrovo.cashbox.R

enum class Language(val code: String, val icon: Int) {
    EN("EN", R.drawable.en),
    ES("ES", R.drawable.es),
    FR("FR", R.drawable.fr),
    PT("PT", R.drawable.pt),
    RU("RU", R.drawable.ru),
}
