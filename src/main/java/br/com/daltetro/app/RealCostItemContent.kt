/*
 * Draws the cost row at an index by taking that cost, finding its sale among the active sales by
 * id, and rendering the sale card full width.
 */
package br.com.daltetro.app

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

internal class RealCostItemContent(
    private val items: List<LegacySaleCost>,
    private val data: LegacyDashboardData
) {

    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val cost = items[index]
        // Only active sales are searched, so a miss gives a null sale.
        val sale = data.activeSales.firstOrNull { it.id == cost.saleId }
        RealCard(Modifier.fillMaxWidth()) {
            RealCostSaleCard(sale, cost)(this)
        }
    }
}
