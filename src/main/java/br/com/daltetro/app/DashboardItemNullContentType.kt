package br.com.daltetro.app

// Default content type for dashboard items: none.
private object DashboardItemNullContentType : (Client) -> Any? {
    /**
     * Null for every client, so all rows count as one content type.
     */
    override fun invoke(value: Client): Any? {
        return null
    }
}
