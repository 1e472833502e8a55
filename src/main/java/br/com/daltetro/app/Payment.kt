/*
 * Records one payment: amount in cents, method and creation time as text.
 */
package br.com.daltetro.app

data class Payment(val id: Long, val amountCents: Long, val method: String, val createdAt: String)
