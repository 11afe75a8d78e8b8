/*
 * Maps a lazy-list index to the content type of the item there; an out-of-range index throws.
 */
package com.alrovo.cashbox.feature.events.screens

class ItemContentTypeProvider(private val contentType: (Any?) -> Any?, private val items: List<Any?>) : (Int) -> Any? {override fun invoke(index: Int): Any? = contentType(items[index])}
