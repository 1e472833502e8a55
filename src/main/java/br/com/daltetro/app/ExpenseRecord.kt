package br.com.daltetro.app

/**
 * date is the expense's own yyyy-MM-dd entry date, not when it was recorded.
 */
data class ExpenseRecord(val id: Long, val description: String, val amountCents: Long, val date: String)
