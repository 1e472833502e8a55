/*
 * Holds the payment settings: an enabled flag, two prices in cents, and a message.
 */
package br.com.daltetro.app

data class InfinitePayConfig(val enabled: Boolean, val monthlyPriceCents: Int, val lifetimePriceCents: Int, val message: String)
