/*
 * Makes resource lookups through LocalContext resolve in the chosen language. It copies the given
 * context's configuration, sets the language's locale on the copy, and provides a context built
 * from it to everything inside content.
 */
package com.alrovo.cashbox.feature.auth.ui.util

import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.os.LocaleList
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext

import com.alrovo.cashbox.models.Language

import java.util.Locale

@Composable
fun Localized(language: Language, context: Context, content: @Composable () -> Unit) {
    // Keyed on context and language, so the context is rebuilt only when one of them changes, not
    // on every recomposition.
    val localized = remember(context, language) {
        val locale = when (language) {
            Language.EN -> Locale("en")
            Language.ES -> Locale("es")
            Language.FR -> Locale("fr")
            Language.PT -> Locale("pt")
            Language.RU -> Locale("ru")
        }
        val config = Configuration(context.resources.configuration)
        // setLocales needs API 24 (N) or later, so older versions fall back to the single-locale
        // setter.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            config.setLocales(LocaleList(locale))
        } else {
            config.setLocale(locale)
        }
        context.createConfigurationContext(config)
    }
    CompositionLocalProvider(LocalContext provides localized) { content() }
}
