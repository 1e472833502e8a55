/*
 * Maps a lazy-list index to its client's content type through the supplied function.
 */
package br.com.daltetro.app

private class DashboardItemContentType(
    private val contentType: (Client) -> Any?,
    private val items: List<Client>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
