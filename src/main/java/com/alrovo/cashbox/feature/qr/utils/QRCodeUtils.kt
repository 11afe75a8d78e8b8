package com.alrovo.cashbox.feature.qr.utils

import com.alrovo.cashbox.config.Configuration

object QRCodeUtils {
    /** A receipt id and the link its QR code carries. */
    data class Data(val id: String, val link: String)

    /** The link points at the receipt's page on the ticket site, e.g. "<QR_URL>/123". */
    fun generateData(id: String): Data = Data(id, "${Configuration.QR_URL}/$id")
}
