package com.alrovo.cashbox.feature.receipts.screens

/**
 * Always returns null, whatever item it is given.
 */
object NoItemKey : (Any?) -> Nothing? {
    override fun invoke(p1: Any?): Nothing? {
        return null
    }
}
