package com.alrovo.cashbox

import android.content.Intent
import android.os.Bundle
import androidx.activity.SystemBarStyle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.runtime.LaunchedEffect
import androidx.lifecycle.lifecycleScope
import com.alrovo.cashbox.ui.theme.CashboxTheme
import com.alrovo.cashbox.utils.SettingsStore
import com.alrovo.cashbox.utils.enableImmersiveMode
import com.alrovo.cashbox.utils.setAppLocale
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.launch

class MainActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        enableEdgeToEdge(
            navigationBarStyle = SystemBarStyle.auto(
                android.graphics.Color.TRANSPARENT,
                android.graphics.Color.TRANSPARENT
            )
        )
        super.onCreate(savedInstanceState)
        setTheme(androidx.appcompat.R.style.Theme_AppCompat_NoActionBar)

        val settingsStore = SettingsStore(this)
        lifecycleScope.launch {
            // Falls back to "es" if the flow ends without a value or gives null, then stores it so
            // later reads find a language.
            val lang = settingsStore.languageFlow.firstOrNull() ?: "es"
            settingsStore.setLanguage(lang)
            // Locale is applied before setContent so the first composition uses it; nothing is
            // shown until this runs.
            setAppLocale(lang)
            setContent {
                LaunchedEffect(Unit) {
                    enableImmersiveMode(this@MainActivity)
                }
                CashboxTheme {
                    AppNav(
                        onSwitchToSingleUser = {
                            val intent = Intent(this@MainActivity, AuthActivity::class.java)
                            startActivity(intent)
                            finish()
                        }
                    )
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // System bars can reappear while the activity is away, so immersive mode is applied again.
        enableImmersiveMode(this)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) enableImmersiveMode(this)
    }
}
