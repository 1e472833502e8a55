package br.com.daltetro.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

private val Danger = Color(0xFFB23E46)

// Account content panel: shows the message and loading bar, then the screen picked by the
// current selection (or the selected client's view).
@Composable
private fun RealAccountContent(
    client: LegacyClient?,
    data: LegacyDashboardData,
    bills: List<LegacyBill>,
    metrics: RealLedgerMetrics,
    messageState: MutableState<String>,
    loadingState: MutableState<Boolean>,
    screenState: MutableState<String>,
    clientFilterState: MutableState<String>,
    selectedClientState: MutableState<String>,
    collectionFilterState: MutableState<String>,
    cashState: MutableState<Boolean>,
    pad: PaddingValues
) {
    Column(Modifier.padding(pad).fillMaxSize()) {
        // Blank or whitespace-only messages are hidden, and any message shows in the danger color.
        if (message(messageState).isNotBlank()) Text(message(messageState), Modifier.fillMaxWidth().padding(12.dp), color = Danger, style = MaterialTheme.typography.bodySmall)
        // The progress bar sits above the content without replacing it.
        if (isLoading(loadingState)) LinearProgressIndicator(Modifier.fillMaxWidth())
        // A non-null client overrides the selected screen. Screen names must match exactly, and
        // any other value, including an empty one, falls through to the cash view.
        when {
            client != null -> RealClientView(client, data, bills)
            // The home screen's action jumps to the client list.
            currentScreen(screenState) == "Início" -> RealHome(data, metrics, bills) { setCurrentScreen(screenState, "Clientes") }
            // This panel only writes selectedClientState and never reads it, so picking a client
            // changes the view only through the client argument.
            currentScreen(screenState) == "Clientes" -> RealClients(data, clientFilter(clientFilterState), { setClientFilter(clientFilterState, it) }, { setSelectedClient(selectedClientState, it) })
            currentScreen(screenState) == "Vendas" -> RealSales(data)
            currentScreen(screenState) == "Cobrar" -> RealCollections(bills, data, collectionFilter(collectionFilterState)) { setCollectionFilter(collectionFilterState, it) }
            currentScreen(screenState) == "Custos" -> RealCosts(data)
            else -> RealCash(data, metrics) { setCashVisible(cashState, true) }
        }
    }
}

/**
 * White elevated card whose children get 17dp padding and 8dp gaps.
 */
@Composable
private fun RealCard(modifier: Modifier = Modifier, content: @Composable ColumnScope.() -> Unit) {
    ElevatedCard(modifier = modifier, shape = RoundedCornerShape(19.dp), colors = CardDefaults.elevatedCardColors(Color.White), elevation = CardDefaults.elevatedCardElevation(1.dp)) {
        Column(Modifier.padding(17.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) { content() }
    }
}
