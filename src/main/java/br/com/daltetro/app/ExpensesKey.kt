package br.com.daltetro.app

class ExpensesKey(
    private val key: (RemoteExpense) -> String,
    private val items: List<RemoteExpense>,
) : (Int) -> Any {
    /**
     * The index must be within items.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
