package com.alrovo.cashbox.feature.auth.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

/**
 * Update status card. While isChecking, a progress bar follows the message: indeterminate when
 * isIndeterminate, else filled to downloadProgress (0..1). Otherwise only the message shows.
 */
@Composable
fun UpdateBanner(
    isChecking: Boolean,
    bannerMessage: String,
    downloadProgress: Float,
    isIndeterminate: Boolean = false,
) {
    Card(modifier = Modifier.fillMaxWidth()) {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Text(text = bannerMessage, style = MaterialTheme.typography.bodyMedium)
            if (isChecking) {
                if (isIndeterminate) {
                    LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
                } else {
                    LinearProgressIndicator(
                        progress = { downloadProgress },
                        modifier = Modifier.fillMaxWidth(),
                    )
                }
            }
        }
    }
}

@Preview(showBackground = true)
@Composable
private fun UpdateBannerPreview() = SignInScreenComposableSingletons.updateBannerPreview()
