package br.com.daltetro.app

/**
 * Every item maps to null, so all items share one content type.
 */
private object NullItemContentType : (Any?) -> Any? { override fun invoke(item: Any?): Any? = null }
