package com.alrovo.cashbox.feature.events.screens

/**
 * Maps every item to null, so no item gets a distinct key.
 */
object DefaultItemKey : (Any?) -> Any? {override fun invoke(item: Any?): Any? = null}
