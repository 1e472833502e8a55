/*
 * Immutable plan status; validUntilMs may be null, so callers must handle no expiry.
 */
package br.com.daltetro.app

data class RemoteBillingStatus(
    val plan: String,
    val purchaseEnabled: Boolean,
    val validUntilMs: Long?,
    val freeClientLimit: Int,
    val status: String
)
