/*
 * Maps a list index to the content type of the bill at that position.
 */
package br.com.daltetro.app

class BillsContentType(
    private val contentType: (RemoteBill) -> Any?,
    private val items: List<RemoteBill>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
