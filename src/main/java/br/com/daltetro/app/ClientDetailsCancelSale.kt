/*
 * Callback that stores its sale in the shared state, marking it for canceling.
 */
package br.com.daltetro.app

import androidx.compose.runtime.MutableState

private class ClientDetailsCancelSale(private val sale: Sale, private val canceling: MutableState<Sale>) : () -> Unit { override fun invoke() { canceling.value = sale } }
