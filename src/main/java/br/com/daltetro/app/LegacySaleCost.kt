/*
 * Holds one sale's four cost amounts, with total as their sum.
 */
package br.com.daltetro.app

data class LegacySaleCost(
    val saleId: String,
    val buy: Long,
    val freight: Long,
    val crossing: Long,
    val other: Long,
    val complete: Boolean
) {
    val total get() = buy + freight + crossing + other
}
