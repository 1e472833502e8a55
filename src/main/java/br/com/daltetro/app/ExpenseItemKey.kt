/*
 * Maps a lazy-list index to an item key by applying the supplied key function to that position's
 * expense.
 */
package br.com.daltetro.app

private class ExpenseItemKey(
    private val key: (RemoteExpense) -> Any,
    private val items: List<RemoteExpense>
) {
    operator fun invoke(index: Int): Any = key(items[index])
}
