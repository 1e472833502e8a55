/*
 * Fetches the latest state of a Nubank Pix order, replaces the order state with it, and calls
 * onUpdated only when the new status reads approved.
 */
package br.com.daltetro.app

import androidx.compose.runtime.MutableState

suspend fun nubankRefreshOrder(
    api: RemoteNotebookApi,
    current: NubankPixOrder,
    busy: MutableState<Boolean>,
    order: MutableState<NubankPixOrder?>,
    status: MutableState<String>,
    onUpdated: () -> Unit
) {
    busy.value = true
    try {
        val updated = api.nubankStatus(current.orderId)
        order.value = updated
        if (order.value?.status == "approved") onUpdated()
    } catch (error: Exception) {
        // On failure the order state keeps its previous value.
        status.value = error.message ?: "Falha ao consultar pedido"
    } finally {
        busy.value = false
    }
}
