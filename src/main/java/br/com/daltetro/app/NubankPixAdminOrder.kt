/*
 * Immutable record of one Pix order, amount in integer cents.
 */
package br.com.daltetro.app

data class NubankPixAdminOrder(
    val orderId: String,
    val productId: String,
    val payerEmail: String,
    val amountCents: Int,
    val status: String,
)
