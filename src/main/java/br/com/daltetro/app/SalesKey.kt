package br.com.daltetro.app

class SalesKey(
    private val key: (RemoteSale) -> String,
    private val items: List<RemoteSale>,
) : (Int) -> Any {
    /**
     * The index must stay within items.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
