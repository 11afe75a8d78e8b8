/*
 * Shows one receipt, looked up by id, in a bottom sheet where the cashier can pay it out, print
 * it, cancel it, repeat it as a copy or show it as a QR code. ScannedReceipt asks ReceiptViewModel
 * to fetch the receipt and reads its state on each recomposition. It passes the receipt and action
 * callbacks down to Content, which only lays them out. Print jobs from the model go to
 * ReceiptPrinter, whose callback clears the spinner flags the buttons set. An auth error from the
 * model sends the user to AuthActivity, and StatusLabel turns raw status codes into display text.
 */
package com.alrovo.cashbox.feature.receipts.screens

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DividerDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.alrovo.cashbox.AuthActivity
import com.alrovo.cashbox.R
import com.alrovo.cashbox.feature.betting.utils.ReceiptPrinter
import com.alrovo.cashbox.feature.qr.QrReceiptDialog
import com.alrovo.cashbox.feature.qr.utils.QRCodeUtils
import com.alrovo.cashbox.feature.receipts.presentation.ReceiptViewModel
import com.alrovo.cashbox.feature.receipts.ui.ActionsFooter
import com.alrovo.cashbox.feature.receipts.ui.ReceiptBetItem
import com.alrovo.cashbox.http.api.CashierApi
import com.alrovo.cashbox.http.serialization.Receipt
import com.alrovo.cashbox.http.serialization.ReceiptBet
import com.alrovo.cashbox.ui.theme.CashboxTheme
import com.alrovo.cashbox.utils.SessionStore

/**
 * The sheet and the QR dialog are composed only while id is non-null, so the caller closes the
 * screen by passing null after onDismissRequest fires. Otherwise the sheet would be composed again
 * on the next recomposition.
 */
@Composable
fun ScannedReceipt(id: String? = null, onDismissRequest: () -> Unit = {}) {
    // A non-null value opens the QR dialog. Repeat sets it from the id of the new copy, Show QR
    // sets it from this receipt's id, and dismissing the dialog clears it.
    var qrData by remember { mutableStateOf<QRCodeUtils.Data?>(null) }
    // These local flags turn a button's spinner on as soon as it is tapped, before the model
    // reports its own loading state. They are reset only in the ReceiptPrinter callback below, so
    // each is set only when a print job will come.
    var payoutPending by remember { mutableStateOf(false) }
    var printPending by remember { mutableStateOf(false) }
    var copyPending by remember { mutableStateOf(false) }
    // viewModel returns the instance already stored for this owner, so the factory and its
    // CashierApi are used only when no model exists yet.
    val model: ReceiptViewModel = viewModel(
        factory = ReceiptViewModel.factory(
            CashierApi(),
        )
    )
    val state = model.state.value
    // skipPartiallyExpanded makes the sheet open straight to full height instead of stopping
    // halfway.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    val context = LocalContext.current

    // Keyed on the flag, so the effect runs again only when isAuthError changes, and it navigates
    // once when the flag turns true.
    LaunchedEffect(state.isAuthError) {
        if (state.isAuthError) navigateToAuth(context)
    }

    // Each new id starts a new fetch. A null id fetches nothing, and the sheet below is then not
    // composed either.
    LaunchedEffect(id) {
        if (id != null) model.fetch(id)
    }

    if (id != null) {
        val printJobs = model.printJobs

        ModalBottomSheet(
            onDismissRequest = {
                onDismissRequest()
            },
            sheetState = sheetState,
            containerColor = MaterialTheme.colorScheme.surface,
        ) {
            // The spinner and the receipt are checked independently, so both can show at once when
            // the model keeps old data while loading.
            if (state.isLoading) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.CenterVertically
                ) { CircularProgressIndicator() }
            }
            state.data?.let { receipt ->
                val isPayoutPending = state.isPayoutPending || payoutPending
                // Cancel has no local flag, so its spinner follows only the model's state.
                val isCancelPending = state.isCancelPending
                val isPrintPending = state.isPrintLoading || printPending
                val isCopyPending = state.isCopyLoading || copyPending

                Content(
                    receipt = receipt,
                    bets = state.bets,
                    isPayoutLoading = isPayoutPending,
                    isCancelPending = isCancelPending,
                    isPrintLoading = isPrintPending,
                    isCopyLoading = isCopyPending,
                    // The buttons act on the receipt shown, which is the copy after a Repeat.
                    onPayout = { print ->
                        model.payout(receipt.id, print)
                        // print asks for the receipt to be printed; without it no print job comes.
                        if (print) payoutPending = true
                    },
                    onPrint = {
                        model.fetchPrint(receipt.id)
                        printPending = true
                    },
                    onCancel = {
                        model.cancel(receipt.id)
                    },
                    onRepeat = {
                        model.makeCopy(receipt.id) { generatedId ->
                            qrData = QRCodeUtils.generateData(generatedId)
                        }
                        // In QR mode the copy is shown as a QR code and not printed.
                        if (!SessionStore.isDisablePrint && !SessionStore.isGenerateQR) {
                            copyPending = true
                        }
                    },
                    onShowQr = { qrData = QRCodeUtils.generateData(receipt.id) }
                )
            }
        }

        // The callback resets all three local flags together, whichever action produced the job.
        // It sits outside the sheet content, so it is composed before the receipt has loaded.
        ReceiptPrinter(printJobs) {
            printPending = false
            payoutPending = false
            copyPending = false
        }

        // The dialog stays composed and is toggled by qrData. While qrData is null, the fallbacks
        // give an empty link and the text "# ".
        QrReceiptDialog(
            show = qrData != null,
            title = stringResource(R.string.receipt),
            link = qrData?.link ?: "",
            qrTitle = "# ${qrData?.id ?: ""}",
            onDismiss = { qrData = null }
        )
    }
}

/**
 * Lays out a fixed header, a scrolling bet list and an action footer. It keeps no state; every
 * action is passed back through the callbacks.
 */
@Composable
internal fun Content(
    receipt: Receipt,
    bets: List<ReceiptBet>,
    isPayoutLoading: Boolean = false,
    isCancelPending: Boolean = false,
    isPrintLoading: Boolean = false,
    isCopyLoading: Boolean = false,
    onPayout: (Boolean) -> Unit = {},
    onPrint: () -> Unit = {},
    onCancel: () -> Unit = {},
    onRepeat: () -> Unit = {},
    onShowQr: () -> Unit = {},
) {
    // Only 8% of onSurface's opacity is kept, so the dividers stay faint on the surface
    // background.
    val dividerColor = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.08f)

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(MaterialTheme.colorScheme.surface)
            .navigationBarsPadding()
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 12.dp)
        ) {
            Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                Text(
                    text = stringResource(R.string.receipt),
                    style = MaterialTheme.typography.titleMedium.copy(
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                )
                Spacer(Modifier.width(4.dp))
                Text("#${receipt.id}", style = MaterialTheme.typography.titleMedium)
                // The weighted spacer takes all free width and pushes the timestamp to the right
                // edge, and one line with an ellipsis stops a long timestamp from wrapping.
                Spacer(Modifier.weight(1f))
                Text(
                    text = receipt.checkDataTz,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
            }

            Spacer(Modifier.height(8.dp))

            Row(
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = stringResource(R.string.accepted_by),
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
                Spacer(Modifier.width(6.dp))
                Text(receipt.cashierAccept, style = MaterialTheme.typography.bodyMedium)
            }

            // The paid row appears only when payoutDateTz is set. The rejected row below follows
            // the same rule with rejectDateTz.
            receipt.payoutDateTz?.let {
                Spacer(Modifier.height(8.dp))
                Row {
                    Text(text = stringResource(R.string.paid), style = MaterialTheme.typography.bodySmall)
                    Spacer(Modifier.width(6.dp))
                    Text(text = it, style = MaterialTheme.typography.bodySmall)
                }
            }

            receipt.rejectDateTz?.let {
                Spacer(Modifier.height(8.dp))
                Row {
                    Text(text = stringResource(R.string.rejected), style = MaterialTheme.typography.bodySmall)
                    Spacer(Modifier.width(6.dp))
                    Text(text = it, style = MaterialTheme.typography.bodySmall)
                }
            }
        }

        HorizontalDivider(thickness = DividerDefaults.Thickness, color = dividerColor)

        // weight(1f) gives the bet list only the height left between header and footer, so the
        // footer stays on screen and long lists scroll.
        Column(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 16.dp, vertical = 12.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            bets.forEach { bet ->
                ReceiptBetItem(
                    number = bet.publicId,
                    postfix = bet.postfix,
                    gameName = bet.gameName,
                    value = bet.betValue,
                    total = bet.betSum,
                    payout = bet.payout ?: 0.0,
                    status = bet.status,
                )
            }
        }

        HorizontalDivider(thickness = DividerDefaults.Thickness, color = dividerColor)

        // Each action needs two string checks. With status "not_paid" and allCanPayout "n",
        // canPayout is false; with status "not_played" and canCancel "y", canCancel is true. Any
        // other status turns both off. The print and QR options are read from SessionStore on
        // every recomposition.
        ActionsFooter(
            total = receipt.sumPayout,
            canPayout = receipt.status == "not_paid" && receipt.allCanPayout == "y",
            canCancel = receipt.status == "not_played" && receipt.canCancel == "y",
            isPrintLoading = isPrintLoading,
            onPrint = onPrint,
            isCancelPending = isCancelPending,
            isDisablePrint = SessionStore.isDisablePrint,
            isGenerateQR = SessionStore.isGenerateQR,
            isCopyLoading = isCopyLoading,
            onRepeat = onRepeat,
            onCancel = onCancel,
            isPayoutLoading = isPayoutLoading,
            onShowQr = onShowQr,
            onPayout = onPayout
        )
    }
}

/**
 * AuthActivity is started first and the current activity is then finished. If the context is not
 * an Activity, the cast gives null and the current screen stays open behind the new one.
 */
private fun navigateToAuth(context: Context) {
    val intent = Intent(context, AuthActivity::class.java)
    context.startActivity(intent)
    val activity = context as? Activity
    activity?.finish()
}

/**
 * Known codes get localized strings. Any other code falls back to its raw text with underscores
 * turned to spaces and the first letter capitalized, so "not_played" becomes "Not played".
 */
@Composable
fun StatusLabel(status: String, color: Color) {
    val label = when (status) {
        "accepted" -> stringResource(R.string.accepted)
        "rejected" -> stringResource(R.string.rejected)
        "playing" -> stringResource(R.string.playing)
        "win" -> stringResource(R.string.win)
        "lost" -> stringResource(R.string.lost)
        "paid" -> stringResource(R.string.paid)
        else -> status.replace('_', ' ').replaceFirstChar { it.uppercase() }
    }
    Text(text = label, color = color, style = MaterialTheme.typography.labelSmall)
}

@Preview
@Composable
fun ScannedReceiptPreview() {
    // Renders scannedReceiptPreview inside CashboxTheme for the IDE preview.
    CashboxTheme(content = scannedReceiptPreview)
}
