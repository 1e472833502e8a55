package br.com.daltetro.app

/**
 * Returns null for every item, so all items share one content type.
 */
object ChargesViewNullContentType : Function1<Any?, Nothing?> {

    override operator fun invoke(item: Any?): Nothing? =
        null
}
