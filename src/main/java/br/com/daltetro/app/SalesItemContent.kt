/*
 * Draws the sale at a list index inside a NotebookCard, using SaleDetailsContent and, for some
 * sales, a cancel button. Both receive the shared selected-sale and form states.
 */
package br.com.daltetro.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

class SalesItemContent(
    private val items: List<RemoteSale>,
    private val selectedSale: MutableState<RemoteSale?>,
    private val form: MutableState<String?>,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        val sale = items[index]
        NotebookCard {
            SaleDetailsContent(sale, selectedSale, form)
            // The button appears only when status equals "active" exactly and entry is 0L. An
            // active sale with entry 500 gets no button. The click handler is a CancelSaleClick
            // built from this sale and the same two states.
            if (sale.status == "active" && sale.entry == 0L) TextButton(onClick = CancelSaleClick(sale, selectedSale, form), content = cancelSaleLabel)
        }
    }
}
