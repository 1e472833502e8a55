package br.com.daltetro.app

/**
 * A payment reversal with the reversed amount and the client it belonged to.
 */
data class ReversalOverview(
    val id: Long,
    val clientName: String,
    val amountCents: Long,
    val reason: String,
    val createdAt: String
)
