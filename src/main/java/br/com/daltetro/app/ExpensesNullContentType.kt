package br.com.daltetro.app

/**
 * Returns null for each index, so all expense rows share one content type.
 */
object ExpensesNullContentType : (Int) -> Any? {
    override fun invoke(index: Int): Any? = null
}
