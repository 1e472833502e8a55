/*
 * Shows one sale's costs: a title, a line with goods and freight, a line with crossing and other
 * costs, then the total in bold.
 */
package br.com.daltetro.app

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

internal class RealCostSaleCard(
    private val sale: LegacySale?,
    private val cost: LegacySaleCost
) {

    @Composable
    operator fun invoke(scope: ColumnScope) {
        // A null sale, as when no active sale matched, falls back to a fixed title.
        Text(sale?.description ?: "Venda", fontWeight = FontWeight.Bold, color = Dark)
        Text(
            "Mercadoria: " + Money.format(cost.buy) + " • Frete: " + Money.format(cost.freight),
            color = Muted
        )
        Text(
            "Travessia: " + Money.format(cost.crossing) + " • Outros: " + Money.format(cost.other),
            color = Muted
        )
        // The total is read from the cost record and is not summed from the four parts shown
        // above.
        Text("Total de custo: " + Money.format(cost.total), fontWeight = FontWeight.Bold, color = Primary)
    }
}
