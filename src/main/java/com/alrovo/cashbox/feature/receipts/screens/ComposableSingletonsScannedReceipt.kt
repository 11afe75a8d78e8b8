/*
 * Holds one composable lambda that renders Content with a single Receipt and a one-element list of
 * ReceiptBet, all built from literal values.
 */
package com.alrovo.cashbox.feature.receipts.screens

import androidx.compose.runtime.Composable

import com.alrovo.cashbox.http.serialization.Receipt
import com.alrovo.cashbox.http.serialization.ReceiptBet

/**
 * Both constructors take every argument by position, so the order must follow the declared
 * parameter order of Receipt and ReceiptBet; reordering those parameters would silently shift
 * values wherever neighbouring slots share a type, such as the many String and Double ones.
 */
internal val scannedReceiptPreview: @Composable () -> Unit = @Composable {
        // The receipt's first string, the Long value, the name string and the Int 21 each reappear
        // in the bet, so editing one object alone leaves the two inconsistent.
        Content(
            receipt = Receipt(
                "83762907",
                "y",
                "y",
                "demo_cashier",
                null,
                null,
                "15.10.2025 07:37:21",
                "y",
                "Minimalitos",
                "n",
                null,
                "self",
                null,
                "not_paid",
                0.5,
                "0.50",
                6.0,
                "6",
                6.0,
                1760531880L,
                21
            ),
            bets = listOf(
                ReceiptBet(
                    "42147833",
                    "83762907",
                    0.5,
                    "12",
                    "CABALLO_12",
                    "paid",
                    0.0,
                    0.0,
                    "30479",
                    null,
                    "CABALLO",
                    "n",
                    1760531880L,
                    "119",
                    "Minimalitos",
                    21,
                    "455175615",
                    1.0,
                    "12",
                    0.0,
                    "100",
                    null,
                    1
                )
            )
        )
    }
