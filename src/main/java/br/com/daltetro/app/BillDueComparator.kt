package br.com.daltetro.app

class BillDueComparator : Comparator<LegacyBill> {
    /**
     * Orders by due ascending (ISO yyyy-MM-dd strings).
     */
    override fun compare(first: LegacyBill, second: LegacyBill) = compareValues(first.due, second.due)
}
