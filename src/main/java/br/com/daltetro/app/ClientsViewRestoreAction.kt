/*
 * Zero-argument action that passes the bound client's id to onRestore.
 */
package br.com.daltetro.app

internal class ClientsViewRestoreAction(
    private val onRestore: (Long) -> Unit,
    private val client: Client,
) : Function0<Unit> {

    override operator fun invoke() {
        onRestore(client.id)
    }
}
