/*
 * Immutable value record for one payment order, with the amount held as whole cents in an Int.
 */
package br.com.daltetro.app

/**
 * As a data class, equality, hashCode, toString and copy cover all six constructor properties.
 */
data class NubankPixOrder(
    val orderId: String,
    val productId: String,
    val amountCents: Int,
    val status: String,
    val copyPaste: String,
    val receiverName: String
)
