package br.com.daltetro.app

/**
 * Returns null for each index, so expense rows carry no distinct keys.
 */
object ExpensesNoKey : (Int) -> Any? {
    override fun invoke(index: Int): Any? = null
}
