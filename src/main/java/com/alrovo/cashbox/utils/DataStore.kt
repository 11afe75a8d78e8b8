package com.alrovo.cashbox.utils

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/**
 * App settings (language, saved user), one file per process; the pinned games keep their own
 * "games_prefs" store.
 */
val Context.dataStore: DataStore<Preferences> by preferencesDataStore(name = "settings")
