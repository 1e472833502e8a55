/*
 * Shows a sale's description and client, then its total, and its entry next to its status. When
 * the sale qualifies, an inline button stores the sale as selected and sets the shared form state
 * to "entry".
 */
package br.com.daltetro.app

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.font.FontWeight

@Composable
internal fun ColumnScope.SaleDetailsContent(sale: RemoteSale, selectedSale: MutableState<RemoteSale?>, form: MutableState<String?>) {
    Text(sale.description, color = Deep, fontWeight = FontWeight.Bold)
    Text(sale.clientName, color = MutedText)
    // An active sale without an entry can still get one
    if (sale.status == "active" && sale.entry == 0L) {
        // For example, status "active" with entry 0 shows the button, while entry 500 or any other
        // status hides it.
        TextButton(onClick = {
            selectedSale.value = sale
            form.value = "entry"
        }) {
            Text("Registrar entrada")
        }
    }
    Text("Valor: " + Money.format(sale.total), color = Deep)
    Text("Entrada: " + Money.format(sale.entry) + " • " + sale.status, color = Teal)
}
