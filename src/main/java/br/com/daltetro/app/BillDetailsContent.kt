/*
 * Renders one bill's client name, description with installment number, due date and remaining
 * balance. Below that come two buttons whose click handlers are small action classes, built from
 * the bill and, for receiving, from the shared selection and form states.
 */
package br.com.daltetro.app

import android.content.Context
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.font.FontWeight

@Composable
internal fun ColumnScope.BillDetailsContent(bill: RemoteBill, ctx: Context, selectedBill: MutableState<RemoteBill?>, form: MutableState<String?>) {
    Text(bill.clientName, color = Deep, fontWeight = FontWeight.Bold)
    Text(bill.description + " • Parcela " + bill.number, color = MutedText)
    Text("Vence: " + bill.due, color = MutedText)
    // The balance line uses the bill's remaining amount, formatted through Money.format.
    Text("Saldo: " + Money.format(bill.remaining), color = Teal, fontWeight = FontWeight.Bold)
    // "WhatsApp" charges just this bill; "Receber" selects it and opens the payment form.
    Row {
        // The handler captures only the context and this bill, so the charge covers just one
        // installment.
        TextButton(onClick = ChargeBillAction(ctx, bill)) {
            whatsAppLabel()
        }
        TextButton(onClick = SelectBillPaymentAction(bill, selectedBill, form)) {
            receiveLabel()
        }
    }
}
