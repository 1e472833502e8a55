/*
 * Maps a lazy-list index to a content type by applying the supplied function to that position's
 * expense.
 */
package br.com.daltetro.app

private class ExpenseItemContentType(
    private val contentType: (RemoteExpense) -> Any?,
    private val items: List<RemoteExpense>
) {
    operator fun invoke(index: Int): Any? = contentType(items[index])
}
