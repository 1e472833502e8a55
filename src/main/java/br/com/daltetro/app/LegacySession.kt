package br.com.daltetro.app

/**
 * The account a legacy dashboard belongs to, as the server reports it.
 */
data class LegacySession(val email: String)
