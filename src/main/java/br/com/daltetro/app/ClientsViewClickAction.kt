/*
 * Click handler for a client row that restores or opens the client by id.
 */
package br.com.daltetro.app

import androidx.compose.runtime.MutableState

internal class ClientsViewClickAction(
    private val onRestore: (Long) -> Unit,
    private val client: Client,
    private val onClient: (Long) -> Unit,
    private val archived: MutableState<Boolean>,
) : Function0<Unit> {

    override operator fun invoke() {
        // Reads archived at click time, so toggling it changes later clicks.
        if (archived.value) onRestore(client.id) else onClient(client.id)
    }
}
