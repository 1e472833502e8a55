/*
 * Sends a new client to the notebook API, using the name, phone and notes currently held in state.
 */
package br.com.daltetro.app

import androidx.compose.runtime.MutableState

internal suspend fun addClientRequest(
    api: RemoteNotebookApi,
    notebook: String,
    nameState: MutableState<String>,
    phoneState: MutableState<String>,
    notesState: MutableState<String>,
) {
    api.addClient(notebook, nameState.value, phoneState.value, notesState.value)
}
