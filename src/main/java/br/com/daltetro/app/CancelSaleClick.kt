/*
 * Click handler that stores the tapped sale as the selected one and switches the shared form key
 * to "cancel-sale".
 */
package br.com.daltetro.app

import androidx.compose.runtime.MutableState

internal class CancelSaleClick(
    private val sale: RemoteSale,
    private val selectedSaleState: MutableState<RemoteSale?>,
    private val formState: MutableState<String?>,
) : Function0<Unit> {
    override fun invoke() {
        selectedSaleState.value = sale
        formState.value = "cancel-sale"
    }
}
