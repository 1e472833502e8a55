package br.com.daltetro.app

class BillsKey(
    private val key: (RemoteBill) -> String?,
    private val items: List<RemoteBill>,
) : (Int) -> Any? {
    /**
     * A null key passes straight through, and an out-of-range index throws.
     */
    override fun invoke(index: Int): Any? = key(items[index])
}
