/*
 * Holds five button-label composables for RowScope as top-level values, so each lambda is created
 * once and reused across recompositions.
 */
package com.alrovo.cashbox.feature.report.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.alrovo.cashbox.R

internal val firstDialogCancelLabel: @Composable RowScope.() -> Unit = { Text("Cancel") }

internal val firstDialogOkLabel: @Composable RowScope.() -> Unit = { Text("OK") }

internal val secondDialogCancelLabel: @Composable RowScope.() -> Unit = { Text("Cancel") }

internal val secondDialogOkLabel: @Composable RowScope.() -> Unit = { Text("OK") }

/**
 * Unlike the other four hardcoded labels, this one loads its text from string resources, so it
 * follows locale changes.
 */
internal val acceptLabel: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.accept)) }
