/*
 * A click handler that stores a bill as the selected one and sets the shared form key to
 * "payment".
 */
package br.com.daltetro.app

import androidx.compose.runtime.MutableState

internal class SelectBillPaymentAction(private val bill: RemoteBill, private val selectedBill: MutableState<RemoteBill?>, private val form: MutableState<String?>) : () -> Unit {
    override fun invoke() {
        selectedBill.value = bill
        form.value = "payment"
    }
}
