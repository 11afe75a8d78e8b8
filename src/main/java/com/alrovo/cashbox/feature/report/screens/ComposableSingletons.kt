/*
 * Holds ready-made composable lambdas for the general report screen: a snackbar host, lazy-list
 * items, the top bar title and back icon, the share button's row content, and a preview. Each is a
 * val on a singleton object, so every caller gets the same lambda instance. Receiver types decide
 * where a lambda fits: LazyItemScope ones go into lazy list items, and the RowScope one into a
 * row-based slot.
 */
package com.alrovo.cashbox.feature.report.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowBack
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.alrovo.cashbox.R
import com.alrovo.cashbox.feature.report.presentation.ReportViewModel
import com.alrovo.cashbox.feature.report.ui.DateTimeRangeMs

internal object ComposableSingletonsGeneralReportScreen {
  /**
   * The SnackbarHostState is remembered inside this lambda, so no outside code holds it and
   * nothing here can show a snackbar through it.
   */
  internal val snackbarHostContent: @Composable () -> Unit = {
      val snackbarHostState = remember { SnackbarHostState() }
      SnackbarHost(hostState = snackbarHostState)
    }
  
  /**
   * Horizontal padding of 12.dp insets the section title from the list edges.
   */
  internal val statisticsTitleItem: @Composable LazyItemScope.() -> Unit = {
      Box(
                modifier = Modifier.padding(horizontal = 12.dp)
            ) {
              SectionTitle(text = stringResource(R.string.statistics))
            }
    }
  
  /**
   * Adds 64.dp of empty space at the end of the list.
   */
  internal val bottomSpacerItem: @Composable LazyItemScope.() -> Unit = {
      Spacer(modifier = Modifier.height(64.dp))
    }
  
  /**
   * The string is uppercased after lookup, so every translation renders in capitals.
   */
  internal val generalReportTitle: @Composable () -> Unit = {
      Text(
                text = stringResource(R.string.general_report).uppercase(),
                fontWeight = FontWeight.SemiBold
            )
    }
  
  /**
   * A null contentDescription gives the icon no accessibility label of its own.
   */
  internal val backIcon: @Composable () -> Unit = {
      Icon(
                imageVector = Icons.AutoMirrored.Outlined.ArrowBack,
                contentDescription = null,
                tint = MaterialTheme.colorScheme.onPrimaryContainer
            )
    }
  
  /**
   * Draws an icon, a 6.dp gap, then the label, laid out by the enclosing row.
   */
  internal val shareButtonContent: @Composable RowScope.() -> Unit = {
      Icon(
                imageVector = Icons.Filled.Share,
                contentDescription = null
            )
            Spacer(modifier = Modifier.width(6.dp))
            Text(
                text = stringResource(R.string.share)
            )
    }
  
  /**
   * Default State with no-op callbacks; remember keeps those callback instances stable across
   * recompositions.
   */
  internal val previewContent: @Composable () -> Unit = {
      GeneralReportScreen(onBack = remember { {} },
                state = ReportViewModel.State(), fetch = remember { { _: DateTimeRangeMs -> } })
    }
}
