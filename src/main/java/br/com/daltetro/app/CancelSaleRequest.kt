/*
 * Asks the remote API to cancel a sale in a notebook.
 */
package br.com.daltetro.app

internal suspend fun cancelSaleRequest(api: RemoteNotebookApi, notebook: String, sale: RemoteSale) { api.cancelSale(notebook, sale) }
