package com.alrovo.cashbox.feature.games.presentation

import android.content.Context
import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringSetPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class PinnedGamesStore(private val context: Context) {

    /**
     * Preferences DataStore has no Int-set key, so ids are stored as strings; entries that fail to
     * parse back to Int are dropped when read.
     */
    private val KEY_PINNED_IDS = stringSetPreferencesKey("pinned_game_ids")

    /** Emits a Set<Int> that updates whenever pins change or on first collect. */
    val pinnedIdsFlow: Flow<Set<Int>> =
        context.gamesDataStore.data.map { prefs: Preferences ->
            (prefs[KEY_PINNED_IDS] ?: emptySet())
                .mapNotNull { it.toIntOrNull() }
                .toSet()
        }

    /** Replace the entire pinned-ID set. */
    suspend fun setPinnedIds(ids: Set<Int>) {
        // The whole stored set is replaced in one edit; an empty ids set stores an empty set.
        context.gamesDataStore.edit { prefs: MutablePreferences ->
            prefs[KEY_PINNED_IDS] = ids.map(Int::toString).toSet()
        }
    }
}

// Make sure the extension is private to this file AND the property is private
private val Context.gamesDataStore by preferencesDataStore(name = "games_prefs")
