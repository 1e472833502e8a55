/*
 * Maps a lazy-list index to the content type computed for that bill.
 */
package br.com.daltetro.app

private class RealClientViewTypeAt(private val contentType: (LegacyBill) -> Any?, private val items: List<LegacyBill>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
