/*
 * Returns null as the content type for any argument, whatever item it is given.
 */
package br.com.daltetro.app

private object ExpenseItemNullContentType {
    operator fun invoke(item: Any?): Any? = null
}
