package br.com.daltetro.app

class ExpensesKey(
    private val key: (RemoteExpense) -> String?,
    private val items: List<RemoteExpense>,
) : (Int) -> Any? {
    /**
     * A null key passes through as is, and the index must be within items.
     */
    override fun invoke(index: Int): Any? = key(items[index])
}
