/*
 * Holds one sale row; only status "active" counts toward dashboard totals.
 */
package br.com.daltetro.app

data class LegacySale(
    val id: String,
    val clientId: String,
    val description: String,
    val total: Long,
    val entry: Long,
    val status: String,
)
