/*
 * Sends an edit of an existing client to the API, passing the client object together with the
 * name, phone, email and notes currently held in state.
 */
package br.com.daltetro.app

import androidx.compose.runtime.MutableState

internal suspend fun updateClientRequest(
    api: RemoteNotebookApi,
    notebook: String,
    client: RemoteClient,
    nameState: MutableState<String>,
    phoneState: MutableState<String>,
    emailState: MutableState<String>,
    notesState: MutableState<String>,
) {
    api.updateClient(notebook, client, nameState.value, phoneState.value, emailState.value, notesState.value)
}
