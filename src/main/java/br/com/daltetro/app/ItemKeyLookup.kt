/*
 * Maps a list index to the key its item yields; out-of-range indices throw.
 */
package br.com.daltetro.app

private class ItemKeyLookup<T>(private val key: (T) -> Any?, private val items: List<T>) : (Int) -> Any? { override fun invoke(index: Int): Any? = key(items[index]) }
