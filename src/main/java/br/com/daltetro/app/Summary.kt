package br.com.daltetro.app

/**
 * Totals of CreditDb.summary in cents: sold over uncancelled sales, paid by unreversed payments,
 * due is sold minus paid, overdue counts what is left of installments due before today.
 */
data class Summary(val clients: Int, val sold: Long, val paid: Long, val due: Long, val overdue: Long)
