/*
 * Creates a Pix order for the plan key clientes_ilimitados_mensal, stores it in order state and
 * clears status.
 */
package br.com.daltetro.app

import androidx.compose.runtime.MutableState

internal suspend fun createMensalNubankPixOrder(
    api: RemoteNotebookApi,
    busy: MutableState<Boolean>,
    order: MutableState<NubankPixOrder?>,
    status: MutableState<String>
) {
    busy.value = true
    try {
        order.value = api.nubankCreate("clientes_ilimitados_mensal")
        status.value = ""
    } catch (exception: Exception) {
        // A failure leaves the previous order value untouched.
        status.value = "Não foi possível criar o Pix: ${exception.message ?: "erro"}"
    } finally {
        busy.value = false
    }
}
