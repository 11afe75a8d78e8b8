/*
 * Stores the chosen language code and the current user, encoded as JSON, in a preferences
 * DataStore. Each value is exposed as a Flow that emits again after every edit, and emits null
 * while nothing is stored.
 */
package com.alrovo.cashbox.utils

import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import com.alrovo.cashbox.models.User
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.serialization.json.Json

class SettingsStore(private val context: Context) {
    private val KEY_LANG = stringPreferencesKey("language_code")
    private val KEY_USER = stringPreferencesKey("user_json")

    val languageFlow: Flow<String?> =
        context.dataStore.data.map { prefs -> prefs[KEY_LANG] }

    // A stored user that can't be decoded is treated as no user.
    val userFlow: Flow<User?> = context.dataStore.data.map { prefs ->
        prefs[KEY_USER]?.let { s ->
            try {
                Json.decodeFromString(User.serializer(), s)
            } catch (e: Exception) {
                null
            }
        }
    }

    suspend fun setUser(user: User) {
        val s = Json.encodeToString(User.serializer(), user)
        context.dataStore.edit { it[KEY_USER] = s }
    }

    suspend fun setLanguage(code: String) {
        context.dataStore.edit { it[KEY_LANG] = code }
    }

    /**
     * The check and the write happen in one edit, so a language set earlier by setLanguage is
     * kept. For example, a stored "de" stays "de".
     */
    suspend fun ensureDefault(code: String = "en") {
        context.dataStore.edit { if (!it.contains(KEY_LANG)) it[KEY_LANG] = code }
    }

    /**
     * Removing the key makes userFlow emit null.
     */
    suspend fun clearUser() {
        context.dataStore.edit { it.remove(KEY_USER) }
    }

}
