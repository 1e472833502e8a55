package br.com.daltetro.app

// Default content type: every bill shares the same (null) type.
private object RealClientViewNullContentType : (LegacyBill) -> Any? {
    /**
     * Returning null for every bill lets the lazy list reuse any row for any bill.
     */
    override fun invoke(item: LegacyBill): Any? {
        return null
    }
}
