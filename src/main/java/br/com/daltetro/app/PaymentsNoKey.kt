package br.com.daltetro.app

/**
 * Returns null regardless of index, so no row gets a distinct key.
 */
object PaymentsNoKey : (Int) -> Any? {
    override fun invoke(index: Int): Any? = null
}
