/*
 * Turns an item-based content-type function into an index-based one over a fixed list of items.
 */
package br.com.daltetro.app

private class ClientsItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {

    override fun invoke(index: Int): Any? {
        val item = items[index]
        return contentType(item)
    }
}
