package com.alrovo.cashbox.stubs

import com.google.zxing.BarcodeFormat
import com.google.zxing.oned.Code128Writer

/** The text as a CODE-128 barcode (made with zxing), as inline SVG for the ticket HTML. */
internal fun barcodeSvg(text: String, height: Int = 60): String {
    val row = Code128Writer().encode(text, BarcodeFormat.CODE_128, 0, 0)
    val bars = StringBuilder()
    var x = 0
    while (x < row.width) {
        if (!row[x, 0]) { x++; continue }
        val start = x
        while (x < row.width && row[x, 0]) x++
        bars.append("<rect x=\"$start\" width=\"${x - start}\" height=\"$height\"/>")
    }
    return "<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"${row.width * 2}\" height=\"$height\" " +
        "viewBox=\"0 0 ${row.width} $height\" preserveAspectRatio=\"none\">$bars</svg>"
}
