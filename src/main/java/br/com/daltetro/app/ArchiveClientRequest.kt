/*
 * Asks the API to archive a client in a notebook, identified only by its id.
 */
package br.com.daltetro.app

internal suspend fun archiveClientRequest(
    api: RemoteNotebookApi,
    notebook: String,
    client: RemoteClient,
) {
    api.archiveClient(notebook, client.id)
}
