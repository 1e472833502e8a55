/*
 * Approves a pending Pix order through the remote API with the entered bank id. On success it
 * clears the selection, bank id and confirmation, reloads the order list and calls onUpdated.
 */
package br.com.daltetro.app

import androidx.compose.runtime.MutableState

internal suspend fun approveNubankPixAdminOrder(
    api: RemoteNotebookApi,
    item: NubankPixAdminOrder,
    onUpdated: () -> Unit,
    busy: MutableState<Boolean>,
    bankId: MutableState<String>,
    message: MutableState<String>,
    selected: MutableState<NubankPixAdminOrder?>,
    confirmed: MutableState<Boolean>,
    orders: MutableState<List<NubankPixAdminOrder>>
) {
    busy.value = true
    try {
        val approved = api.nubankAdminApprove(item.orderId, bankId.value)
        // A false result changes nothing except busy, so the message, selection and inputs stay as
        // they were.
        if (approved) {
            message.value = "Pagamento aprovado e plano liberado."
            selected.value = null
            bankId.value = ""
            confirmed.value = false
            orders.value = api.nubankAdminOrders()
            onUpdated()
        }
    } catch (exception: Exception) {
        message.value = "Não liberado: ${exception.message ?: "falha"}"
    } finally {
        busy.value = false
    }
}
