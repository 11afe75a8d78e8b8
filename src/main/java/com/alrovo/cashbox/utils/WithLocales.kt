/*
 * Returns a context whose resources use the given comma-separated language tags, editing a copy so
 * the receiver's configuration stays unchanged.
 */
package com.alrovo.cashbox.utils

import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.os.LocaleList
import java.util.Locale

fun Context.withLocales(langTags: String): Context {
    val config = resources.configuration
    val toConfig = Configuration(config)
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        val list = LocaleList.forLanguageTags(langTags)
        toConfig.setLocales(list)
    } else {
        @Suppress("DEPRECATION")
        run {
            // Older APIs take one locale, so only the first tag is kept: "fr-CA,en" gives fr-CA.
            val locale = Locale.forLanguageTag(langTags.split(',').first())
            Locale.setDefault(locale)
            toConfig.setLocale(locale)
        }
    }
    return createConfigurationContext(toConfig)
}
