package br.com.daltetro.app

import java.util.Comparator

import kotlin.comparisons.compareValues

class BillDueComparator : Comparator<LegacyBill> {
    /**
     * Orders by due ascending; a null due sorts first.
     */
    override fun compare(first: LegacyBill, second: LegacyBill) = compareValues(first.due, second.due)
}
