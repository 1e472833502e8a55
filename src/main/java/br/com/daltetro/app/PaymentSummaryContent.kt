/*
 * Renders one payment as its amount with method, its paid time and a received or reversed label.
 * Reversed payments are shown in muted colours. The selected-payment and form states are only
 * passed through to ReversePaymentAction.
 */
package br.com.daltetro.app

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.font.FontWeight

@Composable
internal fun ColumnScope.PaymentSummaryContent(
    payment: RemotePayment,
    selectedPaymentState: MutableState<RemotePayment?>,
    formState: MutableState<String?>,
) {
    Text(
        text = "${Money.format(payment.amount)} • ${payment.method}",
        color = if (payment.reversed) MutedText else Teal,
        fontWeight = FontWeight.Bold,
    )
    Text(payment.paidAt, color = MutedText)
    Text(if (payment.reversed) "ESTORNADO" else "RECEBIDO", color = MutedText)
    // Only payments that are not reversed get the reverse button, so a reversed entry offers no
    // action here.
    if (!payment.reversed) {
        // Abre o formulário de estorno para este pagamento
        TextButton(onClick = ReversePaymentAction(payment, selectedPaymentState, formState)) { reverseReceiptLabel() }
    }
}
