/*
 * Holds one installment with its client and sale details, amounts in cents.
 */
package br.com.daltetro.app

data class OpenReceivable(
    val installmentId: Long,
    val clientId: Long,
    val clientName: String,
    val phone: String,
    val saleDescription: String,
    val installmentNumber: Int,
    val due: String,
    val totalCents: Long,
    val paidCents: Long
) {
    /**
     * Total minus paid, e.g. 5000 and 2000 give 3000.
     */
    val remaining: Long
        get() = totalCents - paidCents
}
