/*
 * Stand-in for ML Kit's Barcode: the decoded text and where it lies in the frame, and the format
 * constants BarcodeScannerView names.
 */
package com.google.mlkit.vision.barcode.common

import android.graphics.Rect
import com.google.zxing.BarcodeFormat

class Barcode(val rawValue: String?, val boundingBox: Rect?) {
    companion object {
        const val FORMAT_CODE_128 = 1
        /**
         * ML Kit's FORMAT_EAN_13 is 32, not 2.
         */
        const val FORMAT_EAN_13 = 2

        internal val zxingFormats = mapOf(
            FORMAT_CODE_128 to BarcodeFormat.CODE_128,
            FORMAT_EAN_13 to BarcodeFormat.EAN_13
        )
    }
}
