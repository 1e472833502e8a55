package br.com.daltetro.app

/**
 * Returns null for every item, so no custom key is supplied.
 */
object ChargesViewNoKey : Function1<Any?, Nothing?> {

    override operator fun invoke(item: Any?): Nothing? =
        null
}
