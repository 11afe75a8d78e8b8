/*
 * Stand-in for ML Kit's BarcodeScannerOptions: the barcode formats a scanner looks for.
 */
package com.google.mlkit.vision.barcode

class BarcodeScannerOptions private constructor(internal val formats: IntArray) {
    class Builder {
        private var formats = IntArray(0)

        /**
         * ML Kit's version requires at least one format.
         */
        fun setBarcodeFormats(vararg formats: Int): Builder = apply { this.formats = formats }

        fun build(): BarcodeScannerOptions = BarcodeScannerOptions(formats)
    }
}
