/*
 * Holds reusable composable lambdas for the home screen. Two are LazyItemScope extensions meant as
 * lazy list rows, and one is a RowScope extension for button-like content. The rest are plain
 * slots: the title, icons and a preview. Because they are object-level vals, each lambda is
 * created once and passed by reference. The preview renders HomeScreen from default UserViewModel
 * and GamesViewModel states.
 */
package com.alrovo.cashbox.feature.games.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ExitToApp
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.alrovo.cashbox.R
import com.alrovo.cashbox.feature.games.presentation.GamesViewModel
import com.alrovo.cashbox.feature.games.presentation.UserViewModel

// Shared composable lambdas of the home screen.
object ComposableSingletonsHomeScreen {
    // Centered loading indicator list item.
    internal val loadingItem: @Composable LazyItemScope.() -> Unit = @Composable {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 16.dp)
        ) {
            // Modifier.align is reachable only inside the Box's scope, and fillMaxSize gives the
            // indicator the whole item area to center in.
            CircularProgressIndicator(modifier = Modifier.align(Alignment.Center))
        }
    }

    // Vertical spacing list item.
    internal val spacerItem: @Composable LazyItemScope.() -> Unit = @Composable {
        Spacer(modifier = Modifier.height(16.dp))
    }

    // Top bar title.
    internal val topBarTitle: @Composable () -> Unit = @Composable {
        Text("SMART CASHIER", fontWeight = FontWeight.SemiBold)
    }

    // Logout icon.
    internal val logoutIcon: @Composable () -> Unit = @Composable {
        Icon(Icons.AutoMirrored.Filled.ExitToApp, contentDescription = null)
    }

    // Home screen with default states and no-op callbacks.
    internal val homeScreenPreview: @Composable () -> Unit = @Composable {
        // Arguments are positional: the two default states come first, then six empty lambdas fill
        // the remaining callback parameters in declaration order.
        HomeScreen(
            UserViewModel.State(),
            GamesViewModel.State(),
            {},
            {},
            {},
            {},
            {},
            {}
        )
    }

    // Refresh icon.
    internal val refreshIcon: @Composable () -> Unit = @Composable {
        // Sized to 20.dp, below the Material default of 24.dp.
        Icon(
            imageVector = Icons.Filled.Refresh,
            contentDescription = "Refresh",
            modifier = Modifier.size(20.dp)
        )
    }

    // Retry button label.
    internal val retryLabel: @Composable RowScope.() -> Unit = @Composable {
        // The text comes from R.string.retry, so it follows the app's string resources.
        Text(stringResource(R.string.retry))
    }
}
