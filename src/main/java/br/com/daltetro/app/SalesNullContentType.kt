package br.com.daltetro.app

/**
 * Returns null for every index, so all sale rows share one content type.
 */
object SalesNullContentType : (Int) -> Any? {
    override fun invoke(index: Int): Any? = null
}
