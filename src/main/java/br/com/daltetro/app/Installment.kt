/*
 * Holds one installment of a sale, with amounts in cents.
 */
package br.com.daltetro.app

data class Installment(
    val id: Long,
    val saleId: Long,
    val number: Int,
    val due: String,
    val amountCents: Long,
    val paidCents: Long
) {
    /**
     * The result is negative when paidCents exceeds amountCents.
     */
    val remaining: Long get() = amountCents - paidCents
}
