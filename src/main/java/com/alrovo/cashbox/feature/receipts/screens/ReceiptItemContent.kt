/*
 * Renders one receipt row of a lazy list as a swipeable card. Swiping right either stores QR data
 * or calls onPrint, swiping left calls onCancel, and tapping the inner card writes the receipt id
 * into selectedState.
 */
package com.alrovo.cashbox.feature.receipts.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.alrovo.cashbox.feature.qr.utils.QRCodeUtils
import com.alrovo.cashbox.feature.receipts.presentation.ReceiptsViewModel
import com.alrovo.cashbox.http.serialization.Receipt
import com.alrovo.cashbox.utils.SessionStore

@Composable
fun LazyItemScope.ReceiptItemContent(
				items: List<Any?>,
				index: Int,
				isPrintPending: Boolean,
				state: ReceiptsViewModel.State,
				isQrCodeEnabled: Boolean,
				onPrint: (String) -> Unit,
				onCancel: (String) -> Unit,
				qrDataState: MutableState<QRCodeUtils.Data?>,
				selectedState: MutableState<String?>
) {
        // Throws ClassCastException if the item at index is not a Receipt, and index must lie
        // within items.
        val receipt = items[index] as Receipt

        // Определяем включены ли кнопки
        val isPrintEnabled = (!isPrintPending && !state.isPrintLoading && !SessionStore.isDisablePrint ) || isQrCodeEnabled
        // Cancel is allowed only with no cancel pending, status "not_played" and canCancel "y".
        val isCancellable = !state.isCancelPending && receipt.status == "not_played" && receipt.canCancel == "y"


        SwipeableCard(
            onSwipeRight = {
                if (isQrCodeEnabled) { qrDataState.value = QRCodeUtils.generateData(receipt.id) }
                else { onPrint(receipt.id) }
            },
            onSwipeLeft = { onCancel(receipt.id) },
            isPrintEnabled = isPrintEnabled,
            isQrCodeEnabled = isQrCodeEnabled,
            isCancellable = isCancellable
        ) {
            ReceiptCard(
                gameName = receipt.gameName ?: "Unknown",
                id = receipt.id,
                checkDataTz = receipt.checkDataTz,
                sumBets = receipt.sumBets,
                sumPayout = receipt.sumPayout,
                status = receipt.status,
                onSelect = { selectedState.value = receipt.id },
            )
        }
}
