/*
 * Turns an index into the content type of the item at that position.
 */
package br.com.daltetro.app

private class RealCostsTypeAt(
    private val contentType: Function1<Any?, Any?>,
    private val items: List<Any?>
) : Function1<Int, Any?> {

    override fun invoke(index: Int): Any? = contentType(items[index])
}
