/*
 * Turns an index-and-item key function into an index-only key lookup.
 */
package com.alrovo.cashbox.feature.betting.ui

class BetItemKey(
    private val key: (Int, Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(index, items[index])
    }
}
