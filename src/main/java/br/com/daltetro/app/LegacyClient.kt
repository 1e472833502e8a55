/*
 * Holds one client row read from the dashboard reply's clients array.
 */
package br.com.daltetro.app

data class LegacyClient(
    val id: String,
    val name: String,
    val phone: String,
    val email: String,
)
