/*
 * Submits a sale to the notebook API, combining the cent amounts, count and due date passed in
 * with the client id and description read from state.
 */
package br.com.daltetro.app

import androidx.compose.runtime.MutableState
import java.time.LocalDate

// Envia a venda.
internal suspend fun addSaleRequest(
    api: RemoteNotebookApi,
    notebook: String,
    cents: Long,
    entryCents: Long,
    count: Int,
    due: LocalDate,
    clientIdState: MutableState<String>,
    descriptionState: MutableState<String>,
) {
    api.addSale(notebook, clientIdState.value, descriptionState.value, cents, entryCents, count, due)
}
