/*
 * Holds one sale record as plain immutable values, including a revision number.
 */
package br.com.daltetro.app

data class RemoteSale(
    val id: String,
    val clientId: String,
    val clientName: String,
    val description: String,
    val total: Long,
    val entry: Long,
    val status: String,
    val date: String,
    val revision: Int,
)
