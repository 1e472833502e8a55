/*
 * Maps a lazy-list index to the content type computed for that client.
 */
package br.com.daltetro.app

private class RealClientsTypeAt(private val contentType: (LegacyClient) -> Any?, private val items: List<LegacyClient>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
