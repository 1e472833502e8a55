/*
 * Maps a lazy-list index to the key the given function derives from that bill.
 */
package br.com.daltetro.app

private class RealClientViewKeyAt(private val key: (LegacyBill) -> Any, private val items: List<LegacyBill>) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
