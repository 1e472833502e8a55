/*
 * Immutable payment record linking an amount to an installmentId, with a reversed flag.
 */
package br.com.daltetro.app

data class RemotePayment(
    val id: String,
    val installmentId: String,
    val amount: Long,
    val method: String,
    val paidAt: String,
    val reversed: Boolean
)
