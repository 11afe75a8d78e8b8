/*
 * Maps a list index to the key function's result for items[index].
 */
package com.alrovo.cashbox.feature.receipts.screens

class ReceiptItemKey(private val key: (Any?) -> Any,
				private val items: List<Any?>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
