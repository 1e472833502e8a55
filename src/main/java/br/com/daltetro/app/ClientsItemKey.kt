/*
 * Returns the key computed by the key function for the item at a given index.
 */
package br.com.daltetro.app

private class ClientsItemKey(
    private val key: (Any?) -> Any,
    private val items: List<Any?>
) : (Int) -> Any {

    override fun invoke(index: Int): Any {
        val item = items[index]
        return key(item)
    }
}
