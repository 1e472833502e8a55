package br.com.daltetro.app

/**
 * Second key function that gives every item a null key.
 */
private object RealCostsNoKey2 : Function1<Any?, Void?> {

    /**
     * Ignores the item, so every item gets the same null key.
     */
    override fun invoke(item: Any?): Void? = null
}
