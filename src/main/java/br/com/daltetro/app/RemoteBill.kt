/*
 * Immutable record of one bill: ids, contact text, number, due string and a Long remainder.
 */
package br.com.daltetro.app

data class RemoteBill(
    val id: String,
    val saleId: String,
    val clientId: String,
    val clientName: String,
    val phone: String,
    val description: String,
    val number: Int,
    val due: String,
    val remaining: Long
)
