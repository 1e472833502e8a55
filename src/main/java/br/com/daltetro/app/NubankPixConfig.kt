/*
 * Pix settings: enabled and admin flags, two prices in cents.
 */
package br.com.daltetro.app

data class NubankPixConfig(
    val enabled: Boolean,
    val admin: Boolean,
    val monthlyPriceCents: Int,
    val lifetimePriceCents: Int,
)
