/*
 * Stand-in for ML Kit's BarcodeScanner: it decodes with zxing (com.google.zxing:core) instead of
 * ML Kit's detector, and is driven by the MlKitAnalyzer stand-in.
 */
package com.google.mlkit.vision.barcode

import android.graphics.Rect
import com.google.mlkit.vision.barcode.common.Barcode
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.LuminanceSource
import com.google.zxing.MultiFormatReader
import com.google.zxing.NotFoundException
import com.google.zxing.common.HybridBinarizer

class BarcodeScanner internal constructor(options: BarcodeScannerOptions) {
    private val reader = MultiFormatReader().apply {
        setHints(
            mapOf(
                DecodeHintType.POSSIBLE_FORMATS to options.formats.asList().mapNotNull { Barcode.zxingFormats[it] },
                DecodeHintType.TRY_HARDER to true
            )
        )
    }

    /** The barcode found in one frame, with the box around its corner points; none gives an empty list. */
    internal fun detect(source: LuminanceSource): List<Barcode> {
        val result = try {
            reader.decodeWithState(BinaryBitmap(HybridBinarizer(source)))
        } catch (e: NotFoundException) {
            return emptyList()
        } finally {
            reader.reset()
        }
        val xs = result.resultPoints.map { it.x.toInt() }
        val ys = result.resultPoints.map { it.y.toInt() }
        val box = if (xs.isEmpty()) null else Rect(xs.min(), ys.min(), xs.max(), ys.max())
        // At most one barcode per frame, whereas ML Kit's scanner reports every barcode it finds
        // in an image.
        return listOf(Barcode(result.text, box))
    }
}
