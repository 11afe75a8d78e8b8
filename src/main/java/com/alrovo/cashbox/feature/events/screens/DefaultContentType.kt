package com.alrovo.cashbox.feature.events.screens

/**
 * Maps every item to the null content type, so all items share one.
 */
object DefaultContentType : (Any?) -> Any? {override fun invoke(item: Any?): Any? = null}
