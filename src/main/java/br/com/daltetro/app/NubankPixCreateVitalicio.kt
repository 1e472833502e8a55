/*
 * Creates a Pix order for the plan key clientes_ilimitados_vitalicio, stores it in order state and
 * clears status.
 */
package br.com.daltetro.app

import androidx.compose.runtime.MutableState

internal suspend fun createVitalicioNubankPixOrder(
    api: RemoteNotebookApi,
    busy: MutableState<Boolean>,
    order: MutableState<NubankPixOrder?>,
    status: MutableState<String>
) {
    busy.value = true
    try {
        order.value = api.nubankCreate("clientes_ilimitados_vitalicio")
        status.value = ""
    } catch (exception: Exception) {
        status.value = "Não foi possível criar o Pix: ${exception.message ?: "erro"}"
    } finally {
        // Busy is reset in finally, so it returns to false whether the creation succeeds or
        // throws.
        busy.value = false
    }
}
