/*
 * Content-type lambda that ignores its item and always returns null.
 */
package com.alrovo.cashbox.feature.receipts.screens

object NoContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
