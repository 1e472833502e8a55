/*
 * Groups one notebook's clients, sales, bills, expenses, payments and summary into a single
 * immutable value.
 */
package br.com.daltetro.app

data class RemoteSnapshot(
    val notebookId: String,
    val email: String,
    val clients: List<RemoteClient>,
    val sales: List<RemoteSale>,
    val bills: List<RemoteBill>,
    val expenses: List<RemoteExpense>,
    val payments: List<RemotePayment>,
    val summary: RemoteSummary,
)
