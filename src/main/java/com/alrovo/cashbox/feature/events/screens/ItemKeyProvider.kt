/*
 * Maps a lazy-list index to the key of the item there, via the given key function.
 */
package com.alrovo.cashbox.feature.events.screens

class ItemKeyProvider(private val key: (Any?) -> Any?, private val items: List<Any?>) : (Int) -> Any? {override fun invoke(index: Int): Any? = key(items[index])}
