/*
 * Reverses a payment in a notebook, passing the reason state's current value.
 */
package br.com.daltetro.app

import androidx.compose.runtime.MutableState

internal suspend fun reversePaymentRequest(api: RemoteNotebookApi, notebook: String, payment: RemotePayment, reason: MutableState<String>) { api.reversePayment(notebook, payment, reason.value) }
