/*
 * Turns a list index into the string key of the bill at that position.
 */
package br.com.daltetro.app

class BillsKey(
    private val key: (RemoteBill) -> String,
    private val items: List<RemoteBill>,
) : (Int) -> Any {
    /**
     * An out-of-range index throws.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
