/*
 * A click handler that marks a payment as selected and switches the shared form state to the
 * "reverse-payment" key.
 */
package br.com.daltetro.app

import androidx.compose.runtime.MutableState

internal class ReversePaymentAction(private val payment: RemotePayment, private val selectedPayment: MutableState<RemotePayment?>, private val form: MutableState<String?>) : () -> Unit {
    override fun invoke() {
        selectedPayment.value = payment
        form.value = "reverse-payment"
    }
}
