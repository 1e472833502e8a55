/*
 * Builds the bill row at a list index by taking that bill, finding its client by id, and drawing
 * the bill card inside a full-width card.
 */
package br.com.daltetro.app

import android.content.Context
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

internal class RealCollectionItemContent(
    private val items: List<LegacyBill>,
    private val data: LegacyDashboardData,
    private val context: Context
) {

    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val bill = items[index]
        // The first client with a matching id wins, and if none matches the client is null.
        val client = data.clients.firstOrNull { it.id == bill.clientId }
        RealCard(Modifier.fillMaxWidth()) {
            RealCollectionBillCard(bill, client, context, data)(this)
        }
    }
}
