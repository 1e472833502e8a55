package br.com.daltetro.app

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight

internal class RealClientViewItems4(private val items: List<LegacyBill>) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // The lazy list supplies the index, which must be a valid position in items.
        val it = items[index]
        RealCard(Modifier.fillMaxWidth()) {
                        Text(it.description, color=Dark, fontWeight=FontWeight.Bold)
                        Text("Parcela ${it.number} • Vencimento ${formatDate(it.due)}", color=Muted)
                        Text("Valor ${Money.format(it.total)} • Recebido ${Money.format(it.paid)}")
                        // A positive balance is highlighted in Primary, while a zero or negative
                        // balance is shown Muted.
                        Text("Saldo ${Money.format(it.remaining)}", color=if(it.remaining>0) Primary else Muted, fontWeight=FontWeight.Bold)
                    }
    }
}
