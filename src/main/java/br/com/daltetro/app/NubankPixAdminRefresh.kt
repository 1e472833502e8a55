/*
 * Reloads the pending Pix orders from the remote API into Compose state, keeping busy true until
 * the call ends.
 */
package br.com.daltetro.app

import androidx.compose.runtime.MutableState

internal suspend fun refreshNubankPixAdminOrders(
    api: RemoteNotebookApi,
    busy: MutableState<Boolean>,
    orders: MutableState<List<NubankPixAdminOrder>>,
    message: MutableState<String>
) {
    busy.value = true
    try {
        orders.value = api.nubankAdminOrders()
        // An empty list shows a notice, and a non-empty one clears any earlier message.
        message.value = if (orders.value.isEmpty()) "Nenhum Pix aguardando." else ""
    } catch (exception: Exception) {
        message.value = exception.message ?: "Falha ao consultar pagamentos"
    } finally {
        busy.value = false
    }
}
