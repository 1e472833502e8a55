/*
 * Generic index-to-content-type adapter that applies contentType to the item at the index.
 */
package br.com.daltetro.app

class PaymentsContentType<T>(
    private val contentType: (T) -> Any?,
    private val items: List<T>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
