/*
 * Callback that stores its payment in the shared state, marking that receipt for reversal.
 */
package br.com.daltetro.app

import androidx.compose.runtime.MutableState

private class ClientDetailsReverseReceipt(private val receipt: Payment, private val reversing: MutableState<Payment>) : () -> Unit { override fun invoke() { reversing.value = receipt } }
