/*
 * Defines three composable lambdas as top-level values, so each use shares one instance: a
 * localized text label, a back-arrow icon and a ReceiptCard filled with fixed literal values.
 */
package com.alrovo.cashbox.feature.receipts.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.alrovo.cashbox.R

/**
 * stringResource resolves R.string.bets during composition, so the text follows the current locale
 * and configuration.
 */
internal val betsLabel: @Composable () -> Unit = @Composable {
        Text(text = stringResource(R.string.bets))
    }

/**
 * With a null contentDescription, accessibility services receive no text from the icon itself.
 */
internal val backIcon: @Composable () -> Unit = @Composable {
        Icon(
            imageVector = Icons.AutoMirrored.Outlined.ArrowBack, contentDescription = null
        )
    }

/**
 * The first three arguments are positional strings and only status is named.
 */
internal val receiptCardPreview: @Composable () -> Unit = @Composable {
        ReceiptCard(
            "lottery.example",
            "83762907",
            "15.10.2025 07:37:21",
            status = "paid"
        )
    }
