/*
 * Passes the lower-cased code to AppCompatDelegate, which applies it to all of the app's
 * activities at once.
 */
package com.alrovo.cashbox.utils

import androidx.appcompat.app.AppCompatDelegate
import androidx.core.os.LocaleListCompat

/**
 * Applies the app-wide locale. The code may come in either case ("es" or "ES"); it is lower-cased
 * into a language tag first.
 */
fun setAppLocale(languageCode: String) {
    AppCompatDelegate.setApplicationLocales(
        LocaleListCompat.forLanguageTags(languageCode.lowercase())
    )
}
