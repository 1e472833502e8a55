/*
 * Draws one row of a lazy bill list: the index picks a bill from the captured list, and a card
 * shows its description, installment number, due date, total, amount received and balance.
 */
package br.com.daltetro.app

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight

internal class RealClientViewItemContent(private val items: List<LegacyBill>) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val bill = items[index]
        RealCard(Modifier.fillMaxWidth()) {
                        Text(bill.description, color=Dark, fontWeight=FontWeight.Bold)
                        Text("Parcela ${bill.number} • Vencimento ${formatDate(bill.due)}", color=Muted)
                        Text("Valor ${Money.format(bill.total)} • Recebido ${Money.format(bill.paid)}")
                        // A positive remaining balance is highlighted in the primary colour; zero
                        // or negative balances fall back to muted.
                        Text("Saldo ${Money.format(bill.remaining)}", color=if(bill.remaining>0) Primary else Muted, fontWeight=FontWeight.Bold)
                    }
    }
}
