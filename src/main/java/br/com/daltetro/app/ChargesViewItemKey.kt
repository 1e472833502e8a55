/*
 * Maps a list index to the key of its receivable.
 */
package br.com.daltetro.app

class ChargesViewItemKey(
    private val key: (OpenReceivable) -> Any,
    private val items: List<OpenReceivable>,
) : Function1<Int, Any> {

    override operator fun invoke(index: Int): Any =
        key(items[index])
}
