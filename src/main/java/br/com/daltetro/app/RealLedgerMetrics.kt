/*
 * Immutable summary of three counts and four Long amounts, compared by value.
 */
package br.com.daltetro.app

data class RealLedgerMetrics(
    val clients: Int,
    val activeSales: Int,
    val openInstallments: Int,
    val totalDueCents: Long,
    val overdueCents: Long,
    val dueTodayCents: Long,
    val receivedCents: Long
)
