package com.alrovo.cashbox.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.runtime.Composable

// Sample content: a LargeCenterAction with the "add" icon and a no-op click handler.
internal val largeCenterActionSample: @Composable () -> Unit = {
    LargeCenterAction(
        icon = Icons.Default.Add,
        onClick = { },
    )
}
