/*
 * Draws one row of a lazy client list as a card whose tap passes the client's id to onOpen. The
 * owed total is recomputed for every row by filtering the dashboard's open bills by client id, so
 * each row makes a full pass over those bills.
 */
package br.com.daltetro.app

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight

internal class RealClientsItemContent(private val items: List<LegacyClient>, private val onOpen: (String) -> Unit, private val data: LegacyDashboardData) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val client = items[index]
        RealCard(Modifier.fillMaxWidth().clickable{onOpen(client.id)}) {
                    Text(client.name, color=Dark, fontWeight=FontWeight.Bold)
                    // Blank phones produce no line at all.
                    if (client.phone.isNotBlank()) Text(client.phone, color=Muted)
                    // Sum of what this client still owes across open bills
                    Text("Em aberto: ${Money.format(RealLedger.openBills(data).filter{b->b.clientId==client.id}.sumOf{b->b.remaining})}", color=Primary, fontWeight=FontWeight.Medium)
                }
    }
}
