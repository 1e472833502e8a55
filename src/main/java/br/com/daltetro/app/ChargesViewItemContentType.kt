/*
 * Maps a list index to its receivable's content type.
 */
package br.com.daltetro.app

class ChargesViewItemContentType(
    private val contentType: (OpenReceivable) -> Any?,
    private val items: List<OpenReceivable>,
) : Function1<Int, Any?> {

    /**
     * Out-of-range indexes throw from the list lookup.
     */
    override operator fun invoke(index: Int): Any? =
        contentType(items[index])
}
