package br.com.daltetro.app

/**
 * Returns null for every index, so no sale gets a distinct key.
 */
object SalesNoKey : (Int) -> Any? {
    override fun invoke(index: Int): Any? = null
}
