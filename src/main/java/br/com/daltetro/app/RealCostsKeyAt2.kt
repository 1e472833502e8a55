/*
 * Turns an index into the key of the item at that position.
 */
package br.com.daltetro.app

private class RealCostsKeyAt2(
    private val key: Function1<Any?, Any?>,
    private val items: List<Any?>
) : Function1<Int, Any?> {

    override fun invoke(index: Int): Any? = key(items[index])
}
