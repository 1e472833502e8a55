package br.com.daltetro.app

/**
 * An uncancelled sale with its client's name and the unreversed payments over all its installments.
 */
data class SaleOverview(
    val id: Long,
    val clientId: Long,
    val clientName: String,
    val description: String,
    val totalCents: Long,
    val paidCents: Long,
    val createdAt: String
)
