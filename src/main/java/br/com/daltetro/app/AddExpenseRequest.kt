/*
 * Records an expense in a notebook, reading the description state's current value.
 */
package br.com.daltetro.app

import androidx.compose.runtime.MutableState

internal suspend fun addExpenseRequest(api: RemoteNotebookApi, notebook: String, amount: Long, description: MutableState<String>) { api.addExpense(notebook, description.value, amount) }
