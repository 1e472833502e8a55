package br.com.daltetro.app

/**
 * Amounts in cents, in the order CreditDb.financeOverview fills them.
 */
data class FinanceOverview(
    val openCount: Int,
    val dueToday: Long,
    val overdue: Long,
    val receivedThisMonth: Long,
    val expensesTotal: Long,
    val expensesThisMonth: Long
)
