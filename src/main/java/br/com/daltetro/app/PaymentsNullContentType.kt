package br.com.daltetro.app

/**
 * Returns null regardless of index, so all payment rows share one content type.
 */
object PaymentsNullContentType : (Int) -> Any? {
    override fun invoke(index: Int): Any? = null
}
