package br.com.daltetro.app

/**
 * Returns null for any index, so all bill rows share one content type.
 */
object BillsNullContentType : (Int) -> Any? {
    override fun invoke(index: Int): Any? = null
}
