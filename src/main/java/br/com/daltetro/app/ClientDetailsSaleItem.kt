package br.com.daltetro.app

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.OutlinedCard
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier

/**
 * Draws one sale row of a lazy list; the index the list passes must be below items.size.
 */
private class ClientDetailsSaleItem(
    private val items: List<Sale>,
    private val bySale: Map<Long, PaymentHistoryEntity>,
    private val canceling: MutableState<Set<Long>>,
    private val paymentCache: Map<Long, PaymentHistoryEntity>,
    private val pay: (Sale) -> Unit,
    private val client: Client,
    private val reversing: MutableState<Set<Long>>
) : @Composable LazyItemScope.(index: Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val sale = items[index]
        OutlinedCard(Modifier.fillMaxWidth()) {
            // All rows share the same canceling and reversing state, so a sale's in-progress flag
            // shows wherever that sale is drawn.
            ClientDetailsSaleDetails(
                sale,
                bySale,
                canceling,
                paymentCache,
                pay,
                client,
                reversing
            )
        }
    }
}
