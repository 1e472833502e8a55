/*
 * Click handler that stores the tapped client as the selected one and switches the shared form key
 * to "edit-client".
 */
package br.com.daltetro.app

import androidx.compose.runtime.MutableState

internal class EditClientClick(
    private val client: RemoteClient,
    private val selectedClientState: MutableState<RemoteClient?>,
    private val formState: MutableState<String?>,
) : Function0<Unit> {
    override fun invoke() {
        selectedClientState.value = client
        formState.value = "edit-client"
    }
}
