package br.com.daltetro.app

/**
 * Returns null for any index, so no bill gets a key of its own.
 */
object BillsNoKey : (Int) -> Any? {
    override fun invoke(index: Int): Any? = null
}
