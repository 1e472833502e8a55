/*
 * Maps a list index to the content type of the client at that position.
 */
package br.com.daltetro.app

class ClientsContentType(
    private val contentType: (RemoteClient) -> Any?,
    private val items: List<RemoteClient>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
