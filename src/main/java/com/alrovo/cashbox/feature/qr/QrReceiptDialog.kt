package com.alrovo.cashbox.feature.qr

import android.graphics.Bitmap
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.size
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.alrovo.cashbox.R
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter

/**
 * Shows a receipt's link as a QR code with the receipt number under it. Nothing is drawn while
 * show is false.
 */
@Composable
fun QrReceiptDialog(
    show: Boolean,
    title: String,
    link: String,
    qrTitle: String,
    onDismiss: () -> Unit
) {
    if (!show) return
    val bitmap = remember(link) { qrBitmap(link, 512) }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(title) },
        text = {
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                // The link is the image's description, so it can be read without scanning.
                Image(bitmap = bitmap.asImageBitmap(), contentDescription = link, modifier = Modifier.size(240.dp))
                Text(qrTitle)
            }
        },
        confirmButton = { TextButton(onClick = onDismiss) { Text(stringResource(R.string.accept)) } }
    )
}

// Encodes text as a size x size black-on-white QR code.
private fun qrBitmap(text: String, size: Int): Bitmap {
    val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size)
    val pixels = IntArray(size * size) { i -> if (matrix[i % size, i / size]) 0xFF000000.toInt() else 0xFFFFFFFF.toInt() }
    return Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888)
}
