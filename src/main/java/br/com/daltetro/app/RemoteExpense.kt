/*
 * Immutable expense record with a Long amount and its date kept as a plain String.
 */
package br.com.daltetro.app

data class RemoteExpense(
    val id: String,
    val description: String,
    val amount: Long,
    val date: String
)
