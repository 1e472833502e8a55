/*
 * Maps a list index to the content type of the sale at that position.
 */
package br.com.daltetro.app

class SalesContentType(
    private val contentType: (RemoteSale) -> Any?,
    private val items: List<RemoteSale>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
