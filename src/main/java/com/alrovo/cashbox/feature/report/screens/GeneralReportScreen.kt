/*
 * Shows a general cash report: a date-time range picker, five money KPI cards and buttons to print
 * or share the report as a PDF. GeneralReportRoute gets a ReportViewModel built with the
 * CashierApi and reads its state. It builds the print, share and fetch callbacks and hands them,
 * with the state, to the stateless GeneralReportScreen. Picking a complete range stores it in
 * state.dateRange and calls fetchReport. While state.isLoading is true, the picker and both
 * buttons are disabled and the KPI values show placeholders. An auth error opens AuthActivity, and
 * ReceiptPrinter gets vm.printJobs plus a callback that clears the print-pending flag.
 */
package com.alrovo.cashbox.feature.report.screens

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.print.exportReportPdfAndShare
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Print
import androidx.compose.material.icons.outlined.FileDownload
import androidx.compose.material3.BottomAppBar
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.alrovo.cashbox.AuthActivity
import com.alrovo.cashbox.R
import com.alrovo.cashbox.feature.betting.utils.ReceiptPrinter
import com.alrovo.cashbox.feature.report.presentation.ReportViewModel
import com.alrovo.cashbox.feature.report.ui.DateTimeRangeMs
import com.alrovo.cashbox.feature.report.ui.DateTimeRangeWheelField
import com.alrovo.cashbox.http.api.CashierApi
import com.alrovo.cashbox.ui.theme.CashboxTheme
import com.alrovo.cashbox.utils.MoneyFormatter

/**
 * Ruta que crea el ViewModel y conecta la pantalla del reporte general
 */
@Composable
fun GeneralReportRoute(
    api: CashierApi,
    onBack: () -> Unit
) {
    // viewModel() ties the instance to the current ViewModelStoreOwner, so it survives
    // recomposition; the factory is how the api reaches the ViewModel.
    val vm: ReportViewModel = viewModel(factory = ReportViewModel.factory(api))
    // Delegating to vm.state makes every read below a Compose state read, so any new State value
    // recomposes this route and the screen.
    val state by vm.state

    val ctx = LocalContext.current

    // Auth error
    LaunchedEffect(state.isAuthError) {
        // The effect reruns only when isAuthError changes, and it also runs on first composition,
        // so this check keeps a false value from navigating.
        if (state.isAuthError) {
            // After starting AuthActivity, the report activity is finished only if the context
            // really is an Activity; otherwise the safe cast makes the finish a no-op.
            ctx.startActivity(Intent(ctx, AuthActivity::class.java))
            (ctx as? Activity)?.finish()
        }
    }

    // Acciones
    val onPrint = remember(vm, ctx) {
        {
            // Remembered on vm and ctx so the lambda keeps the same identity across recompositions
            // and does not force the bottom bar to recompose.
            vm.print(ctx)
        }
    }

    // Keyed on state because the lambda captures the state it was created with; without that key
    // the PDF would be built from an old report.
    val onShare = remember(state, vm, ctx) {
        {
            // Taps while loading are ignored here as well, even though the share button is already
            // disabled in that case.
            if (!state.isLoading) {
                // The HTML is built from the current state and then exported to a PDF that is
                // shared under the localized general report title.
                val html = vm.buildReportHtml(ctx, state)
                exportReportPdfAndShare(
                    ctx,
                    html,
                    ctx.getString(R.string.general_report),
                )
            }
        }
    }

    // The method reference is remembered so the screen receives a stable function instance rather
    // than a new one on each recomposition.
    val onFetch = remember(vm) { vm::fetchReport }
    GeneralReportScreen(
        onBack = onBack,
        state = state,
        onPrint = onPrint,
        onShare = onShare,
        fetch = onFetch
    )

    // The completion callback resets the pending flag, which re-enables the print button and swaps
    // its spinner back to the icon.
    ReceiptPrinter(vm.printJobs) { vm.setIsPrintPending(false) }
}

/**
 * Pantalla con Scaffold propio
 */
@Composable
fun GeneralReportScreen(
    onBack: () -> Unit,
    state: ReportViewModel.State,
    onPrint: () -> Unit = {},
    onShare: () -> Unit = {},
    fetch: (DateTimeRangeMs) -> Unit,
) {
    Scaffold(
        topBar = { GeneralReportTopBar(onBack) },
        bottomBar = { BottomActionsBar(state.isLoading, state.isPrintPending, onPrint, onShare) },
        snackbarHost = { SnackbarHost(hostState = remember { SnackbarHostState() }) }
    ) { inner ->
        LazyColumn(
            modifier = Modifier.padding(inner),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            item {
                FilterCard(
                    isDisabled = state.isLoading,
                    range = state.dateRange,
                    onRangeChange = remember(state, fetch) {
                        { range ->
                            if (range.startMs != null && range.endMs != null) {
                                // Only a range with both ends set is accepted; a half-picked range
                                // is dropped and the previous dateRange stays. The range is
                                // written into the state object before the fetch is started.
                                state.dateRange = range
                                fetch(range)
                            }
                        }
                    }
                )
            }
            item {
                SectionTitle(stringResource(R.string.kpis))
            }
            item {
                // Gross and net are derived here rather than read from the report. Example: income
                // 1000, paid 300, pending 200 gives gross 1000 - 300 = 700 and net 1000 - (300 +
                // 200) = 500.
                KpiGrid(
                    isLoading = state.isLoading,
                    items = listOf(
                        KpiItem(stringResource(R.string.total_income), state.report.sumInAll, accent = true),
                        KpiItem(stringResource(R.string.total_paid),  state.report.sumOutAll, accent = false),
                        KpiItem(stringResource(R.string.pending_payment), state.report.sumPayoutAllPend, accent = false),
                        KpiItem(stringResource(R.string.gross_total), (state.report.sumInAll - state.report.sumOutAll), accent = false),
                        KpiItem(stringResource(R.string.net_total), (state.report.sumInAll - (state.report.sumOutAll + state.report.sumPayoutAllPend)), accent = false),
                    )
                )
            }
            item {
                SectionTitle(stringResource(R.string.shifts_payments))
            }
        }
    }
}

/* ------------------------- Top bar ------------------------- */

@Composable
private fun GeneralReportTopBar(onBack: () -> Unit) {
    Column {
        TopAppBar(
            title = { Text(stringResource(R.string.general_report)) },
            navigationIcon = {
                IconButton(onClick = onBack) {
                    Icon(
                        imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                        contentDescription = stringResource(R.string.back)
                    )
                }
            },
            colors = TopAppBarDefaults.topAppBarColors(
                containerColor = MaterialTheme.colorScheme.primaryContainer,
                titleContentColor = MaterialTheme.colorScheme.onPrimaryContainer
            )
        )
        // A thin divider separates the colored bar from the content below.
        HorizontalDivider(thickness = 0.5.dp, color = MaterialTheme.colorScheme.outlineVariant)
    }
}

/* ------------------------- Cards de filtros ------------------------- */

@Composable
private fun FilterCard(
    isDisabled: Boolean = false,
    range: DateTimeRangeMs,
    onRangeChange: (DateTimeRangeMs) -> Unit,
) {
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shadowElevation = 1.dp
    ) {
        Column(
            Modifier.padding(12.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // isDisabled is forwarded so the wheel picker cannot change the range while a report
            // is loading.
            DateTimeRangeWheelField(
                isDisabled = isDisabled,
                value = range,
                onValueChange = onRangeChange,
                label = stringResource(R.string.select_period),
            )
        }
    }
}

/* ------------------------- KPIs: Grid y Tarjetas ------------------------- */

@Composable
private fun KpiGrid(
    isLoading: Boolean,
    items: List<KpiItem>,
) {

    // With one column, chunked(1) puts each KPI in its own row, so the five items render as five
    // full-width cards.
    val columns = 1
    Column(
        modifier = Modifier.padding(horizontal = 12.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        items.chunked(columns).forEach { rowItems ->
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.Top
            ) {
                rowItems.forEach { item ->
                    KpiCard(
                        title = item.title,
                        value = item.value,
                        isLoading = isLoading,
                        accent = item.accent,
                        modifier = Modifier.fillMaxWidth()
                    )
                }
                // This check is true for every row while columns is 1, because chunked(1) never
                // yields a row of another size.
                if (rowItems.size == 1) {
                    Spacer(Modifier.weight(1f))
                }
            }
        }
    }
}

@Composable
private fun KpiCard(
    title: String,
    value: Double,
    isLoading: Boolean,
    accent: Boolean,
    modifier: Modifier = Modifier,
) {
    val cs = MaterialTheme.colorScheme
    // Only the total income card is built with accent set, so it alone gets the secondary
    // container colors.
    val container = if (accent) cs.secondaryContainer else cs.surface
    val contentColor = if (accent) cs.onSecondaryContainer else cs.onSurface

    // Accent cards use 2dp tonal elevation and no shadow, while the others use 1dp of each. The
    // 84dp minimum height keeps the card size steady when the placeholder replaces the value.
    Surface(
        modifier = modifier
            .defaultMinSize(minHeight = 84.dp),
        shape = MaterialTheme.shapes.large,
        color = container,
        tonalElevation = if (accent) 2.dp else 1.dp,
        shadowElevation = if (accent) 0.dp else 1.dp
    ) {
        Column(
            Modifier
                .fillMaxWidth()
                .padding(horizontal = 14.dp, vertical = 12.dp),
            verticalArrangement = Arrangement.SpaceBetween
        ) {
            Text(
                text = title,
                style = MaterialTheme.typography.labelLarge,
                color = contentColor.copy(alpha = 0.9f)
            )
            // While loading, a faint rounded bar 24dp high and 60% wide stands in for the amount.
            if (isLoading) {
                Box(
                    Modifier
                        .height(24.dp)
                        .fillMaxWidth(0.6f)
                        .background(contentColor.copy(alpha = 0.15f), shape = MaterialTheme.shapes.small)
                )
            } else {
                // Amounts are shown through MoneyFormatter.formatCurrencyFull, including negative
                // gross or net totals.
                Text(
                    MoneyFormatter.formatCurrencyFull(value),
                    style = MaterialTheme.typography.titleLarge,
                    color = contentColor,
                    fontWeight = FontWeight.SemiBold
                )
            }
        }
    }
}

/* ------------------------- Secciones ------------------------- */

@Composable
internal fun SectionTitle(text: String) {
    // Declared internal so other report screens in the module can reuse the same heading style.
    Text(
        text = text,
        style = MaterialTheme.typography.titleMedium,
        fontWeight = FontWeight.Bold,
    )
}

/* ------------------------- Acciones inferiores ------------------------- */

@Composable
private fun BottomActionsBar(
    isLoading: Boolean,
    isPrintPending: Boolean,
    onPrint: () -> Unit,
    onShare: () -> Unit,
) {
    BottomAppBar(containerColor = Color.Transparent) {
        Row(
            Modifier
                .fillMaxWidth()
                .padding(horizontal = 12.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top
        ) {
            // Printing needs both no load in progress and no print pending, whereas sharing
            // depends only on loading, so a second print cannot start before the first reports
            // back.
            val printEnabled = !isLoading && !isPrintPending
            Button(
                onClick = onPrint,
                enabled = printEnabled,
                modifier = Modifier.weight(1f),
                shape = MaterialTheme.shapes.medium
            ) {
                // While a print is pending, a 16dp spinner takes the icon's place next to the
                // label.
                if (isPrintPending) {
                    CircularProgressIndicator(
                        strokeWidth = 2.dp,
                        modifier = Modifier.size(16.dp)
                    )
                } else {
                    Icon(Icons.Filled.Print, contentDescription = null)
                }
                Spacer(Modifier.width(6.dp))
                Text(stringResource(R.string.print))
            }
            FilledTonalButton(
                onClick = onShare,
                enabled = !isLoading,
                modifier = Modifier.weight(1f),
                shape = MaterialTheme.shapes.medium
            ) {
                Icon(Icons.Outlined.FileDownload, contentDescription = null)
                Spacer(Modifier.width(6.dp))
                Text(stringResource(R.string.share_pdf))
            }
        }
    }
}

@Preview
@Composable
private fun GeneralReportScreenPreview() {
    CashboxTheme {
        // The preview uses a default State() and no-op callbacks, so it makes no network or print
        // calls.
        GeneralReportScreen(onBack = {}, state = ReportViewModel.State(), fetch = {})
    }
}
