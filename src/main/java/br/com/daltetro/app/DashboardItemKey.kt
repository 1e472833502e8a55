/*
 * Maps a lazy-list index to its client's key through the supplied function.
 */
package br.com.daltetro.app

private class DashboardItemKey(
    private val key: (Client) -> Any,
    private val items: List<Client>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
