/*
 * Generic index-to-key adapter that applies key to the item at the index.
 */
package br.com.daltetro.app

class PaymentsKey<T>(
    private val key: (T) -> String,
    private val items: List<T>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
