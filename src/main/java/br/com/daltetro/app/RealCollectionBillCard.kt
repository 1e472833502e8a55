/*
 * Shows one outstanding bill as three text lines: its name, its description with installment
 * number and formatted due date, and the remaining amount. A button that charges this single bill
 * on WhatsApp with the dashboard's PIX key is added only when a client is supplied.
 */
package br.com.daltetro.app

import android.content.Context
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

internal class RealCollectionBillCard(
    private val bill: LegacyBill,
    private val client: LegacyClient?,
    private val context: Context,
    private val data: LegacyDashboardData
) {

    @Composable
    operator fun invoke(scope: ColumnScope) {
        Text(bill.name, fontWeight = FontWeight.Bold, color = Dark)
        Text(
            bill.description + " • Parcela " + bill.number + " • " + formatDate(bill.due),
            color = Muted
        )
        Text(Money.format(bill.remaining), fontWeight = FontWeight.Bold, color = Primary)
        // With no client the bill text still shows, but there is no button.
        client?.let {
            // openWhatsApp builds the click handler itself
            OutlinedButton(onClick = openWhatsApp(context, it, listOf(bill), data.pixKey)) {
                Text("Cobrar no WhatsApp")
            }
        }
    }
}
