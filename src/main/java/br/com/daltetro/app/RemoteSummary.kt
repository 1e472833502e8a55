/*
 * Carries a client count plus sold, paid and expense totals.
 */
package br.com.daltetro.app

data class RemoteSummary(
    val clients: Int,
    val sold: Long,
    val paid: Long,
    val expenses: Long,
) {
    /**
     * Clamped at zero, so sold 500 and paid 700 give 0.
     */
    val receivable: Long get() = (sold - paid).coerceAtLeast(0L)
}
