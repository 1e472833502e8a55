/*
 * Content-type function that ignores its item and always returns null.
 */
package br.com.daltetro.app

private object ClientsItemNullContentType : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
