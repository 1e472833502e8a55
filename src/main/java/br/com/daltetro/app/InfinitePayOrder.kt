/*
 * Holds one payment order: its product, amount in cents, status, optional checkout URL and
 * creation time.
 */
package br.com.daltetro.app

data class InfinitePayOrder(
    val orderId: String,
    val productId: String,
    val amountCents: Int,
    val status: String,
    val checkoutUrl: String?,
    val createdAtMs: Long
)
