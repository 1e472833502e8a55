/*
 * Passes the bill's id, amount and current method value to the API's receive call.
 */
package br.com.daltetro.app

import androidx.compose.runtime.MutableState

internal suspend fun receiveBillRequest(api: RemoteNotebookApi, notebook: String, bill: RemoteBill, amount: Long, method: MutableState<String>) { api.receive(notebook, bill.id, amount, method.value) }
