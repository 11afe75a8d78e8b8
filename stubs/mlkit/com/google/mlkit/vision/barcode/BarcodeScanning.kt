/*
 * Stand-in for ML Kit's BarcodeScanning entry point (com.google.mlkit:barcode-scanning), whose
 * detector needs Google Play services and native code. Only getClient(options) is kept.
 */
package com.google.mlkit.vision.barcode

object BarcodeScanning {
    fun getClient(options: BarcodeScannerOptions): BarcodeScanner = BarcodeScanner(options)
}
