package br.com.daltetro.app

// Default content type: every client shares the same (null) type.
private object RealClientsNullContentType : (LegacyClient) -> Any? {
    /**
     * Returning null for every client lets the lazy list reuse any row for any client.
     */
    override fun invoke(item: LegacyClient): Any? {
        return null
    }
}
