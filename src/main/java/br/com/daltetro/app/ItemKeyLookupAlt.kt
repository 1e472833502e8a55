/*
 * Same index-to-key mapping as ItemKeyLookup; an out-of-range index throws.
 */
package br.com.daltetro.app

private class ItemKeyLookupAlt<T>(private val key: (T) -> Any?, private val items: List<T>) : (Int) -> Any? { override fun invoke(index: Int): Any? = key(items[index]) }
