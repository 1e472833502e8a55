/*
 * Holds the Compose body of a bill card: the client name in bold, then the description and due
 * date, then the remaining amount formatted as money.
 */
package br.com.daltetro.app

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

internal class BillCardContent(
    private val bill: RemoteBill,
) {
    val content: @Composable ColumnScope.() -> Unit = {
        Text(bill.clientName, fontWeight = FontWeight.Bold, color = Deep)
        Text(bill.description + " • " + bill.due, color = MutedText)
        Text(Money.format(bill.remaining), color = Teal, fontWeight = FontWeight.Bold)
    }
}
