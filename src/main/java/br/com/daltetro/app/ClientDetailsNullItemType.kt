/*
 * Content-type function that returns null for every item it receives.
 */
package br.com.daltetro.app

private object ClientDetailsNullItemType : (Any?) -> Any? { override fun invoke(item: Any?): Any? = null }
