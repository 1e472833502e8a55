package br.com.daltetro.app

/**
 * Every item maps to null, so no item gets its own key.
 */
private object NullItemKey : (Any?) -> Any? { override fun invoke(p1: Any?): Any? = null }
