/*
 * Gets the window's insets controller through WindowCompat, hides the system bars and sets
 * swipe-to-reveal behaviour. Revealed bars overlay the content and hide again by themselves.
 */
package com.alrovo.cashbox.utils

import android.app.Activity
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat

/**
 * Hides the status and navigation bars; a swipe from the edge shows them for a moment.
 */
fun enableImmersiveMode(activity: Activity) {
    val window = activity.window
    WindowCompat.getInsetsController(window, window.decorView).apply {
        hide(WindowInsetsCompat.Type.systemBars())
        systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
    }
}
