package br.com.daltetro.app

/**
 * Behaves exactly like NullItemKey: every item maps to null.
 */
private object NullItemKeyAlt : (Any?) -> Any? { override fun invoke(p1: Any?): Any? = null }
