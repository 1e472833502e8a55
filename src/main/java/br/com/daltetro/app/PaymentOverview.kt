/*
 * Pairs one payment's amount in cents, method and time with a client name and description.
 */
package br.com.daltetro.app

data class PaymentOverview(
    val id: Long,
    val clientName: String,
    val description: String,
    val amountCents: Long,
    val method: String,
    val createdAt: String
)
