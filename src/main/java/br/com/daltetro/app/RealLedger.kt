/*
 * Derives dashboard figures from ledger data. openBills keeps bills of active sales that still
 * have a positive remaining amount, sorted by due, then name, then number, and metrics counts and
 * sums over those bills.
 */
package br.com.daltetro.app

import java.time.LocalDate

object RealLedger {
    fun openBills(data: LegacyDashboardData): List<LegacyBill> {
        val activeSaleIds = data.activeSales.mapTo(HashSet()) { it.id }
        return data.bills
            .filter { it.saleId in activeSaleIds && it.remaining > 0 }
            .sortedWith(compareBy(LegacyBill::due, LegacyBill::name, LegacyBill::number))
    }

    /**
     * Due dates are compared as text with the yyyy-MM-dd form of today, so the overdue and
     * due-today sums hold only when due uses that same form. The last figure adds the entries of
     * active sales to paidTotal.
     */
    fun metrics(data: LegacyDashboardData, today: LocalDate = LocalDate.now()): RealLedgerMetrics {
        val open = openBills(data)
        val todayKey = today.toString()
        return RealLedgerMetrics(
            data.clients.size,
            data.activeSales.size,
            open.size,
            open.sumOf(LegacyBill::remaining),
            open.filter { it.due < todayKey }.sumOf(LegacyBill::remaining),
            open.filter { it.due == todayKey }.sumOf(LegacyBill::remaining),
            data.paidTotal + data.activeSales.sumOf(LegacySale::entry)
        )
    }
}
