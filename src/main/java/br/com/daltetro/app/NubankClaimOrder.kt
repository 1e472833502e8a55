/*
 * Sends a claim for the current Nubank Pix order through the API and stores the returned status on
 * a copy of that order, keeping its other fields.
 */
package br.com.daltetro.app

import androidx.compose.runtime.MutableState

suspend fun nubankClaimOrder(
    api: RemoteNotebookApi,
    current: NubankPixOrder,
    busy: MutableState<Boolean>,
    order: MutableState<NubankPixOrder?>,
    status: MutableState<String>
) {
    busy.value = true
    try {
        val claim = api.nubankClaim(current.orderId)
        order.value = current.copy(status = claim)
        status.value = "Aviso enviado. A liberação só acontece após confirmação no Nubank."
    } catch (error: Exception) {
        status.value = error.message ?: "Falha ao solicitar conferência"
    } finally {
        // Runs after success or failure, so busy never stays set.
        busy.value = false
    }
}
