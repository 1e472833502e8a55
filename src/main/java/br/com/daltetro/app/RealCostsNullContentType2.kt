package br.com.daltetro.app

/**
 * Second content-type function that gives every item the same null content type.
 */
private object RealCostsNullContentType2 : Function1<Any?, Void?> {

    /**
     * Ignores the item, so every item gets the same null content type.
     */
    override fun invoke(item: Any?): Void? = null
}
