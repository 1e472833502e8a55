package br.com.daltetro.app

/**
 * An uncancelled sale as CreditDb.sales reads it; createdAt is the ISO instant of the insert.
 */
data class Sale(val id: Long, val clientId: Long, val description: String, val totalCents: Long, val createdAt: String)
