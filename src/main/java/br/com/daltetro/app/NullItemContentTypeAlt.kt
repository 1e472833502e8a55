package br.com.daltetro.app

/**
 * Behaves exactly like NullItemContentType: every item maps to null.
 */
private object NullItemContentTypeAlt : (Any?) -> Any? { override fun invoke(item: Any?): Any? = null }
