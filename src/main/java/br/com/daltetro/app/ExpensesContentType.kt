/*
 * Maps a list index to the content type of the expense at that position.
 */
package br.com.daltetro.app

class ExpensesContentType(
    private val contentType: (RemoteExpense) -> Any?,
    private val items: List<RemoteExpense>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
