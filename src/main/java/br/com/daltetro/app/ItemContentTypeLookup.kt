/*
 * Maps a list index to its item's content type via the given function.
 */
package br.com.daltetro.app

private class ItemContentTypeLookup<T>(private val contentType: (T) -> Any?, private val items: List<T>) : (Int) -> Any? { override fun invoke(index: Int): Any? = contentType(items[index]) }
