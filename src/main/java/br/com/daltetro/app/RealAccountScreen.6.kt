package br.com.daltetro.app

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Phone
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

// Composables that draw the searchable client list and the detail view of one client.
private val Primary = Color(0xFF00835F)
private val Dark = Color(0xFF173E33)
private val Muted = Color(0xFF6D7D77)
@Composable
private fun RealClients(data: LegacyDashboardData, query: String, onSearch: (String) -> Unit, onOpen: (String) -> Unit) {
    // Case-insensitive match on name or phone; an empty query keeps every client.
    val clients = data.clients.filter { it.name.contains(query, ignoreCase = true) || it.phone.contains(query, ignoreCase = true) }
    LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        item { RealTitle("Clientes", "") }
        item { OutlinedTextField(value = query, onValueChange = onSearch, modifier = Modifier.fillMaxWidth(), label = { Text("Buscar cliente") }, leadingIcon = { Icon(Icons.Filled.Search, null) }, singleLine = true) }
        // Shows the filtered count against the total, e.g. "3 de 10 cliente(s)" when the search
        // matches 3 of 10.
        item { Text("${clients.size} de ${data.clients.size} cliente(s)", color = Muted) }
        // Bill ids used as keys must be unique, since LazyColumn rejects duplicate keys.
        items(clients, key = { it.id }) { client ->
            val balance = data.bills.filter { it.clientId == client.id }.sumOf { it.remaining }
            RealCard(modifier = Modifier.fillMaxWidth().clickable { onOpen(client.id) }) {
                RealInitial(client.name)
                Text(client.name, modifier = Modifier.weight(1f).padding(horizontal = 12.dp), fontWeight = FontWeight.Bold, color = Dark)
                Text(Money.format(balance), color = Primary, fontWeight = FontWeight.Bold)
            }
        }
    }
}

@Composable
private fun RealClientView(client: LegacyClient, data: LegacyDashboardData, bills: List<LegacyBill>) {
    val context = LocalContext.current
    val clientBills = bills.filter { it.clientId == client.id }
    // Lists only the client's bills in data.bills whose saleId belongs to an active sale, so this
    // list can differ from the bills behind the open balance above.
    val activeBills = data.bills.filter { it.clientId == client.id && data.activeSales.any { sale -> sale.id == it.saleId } }
    LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        item {
            RealCard(modifier = Modifier.fillMaxWidth()) {
                Text(client.name, color = Dark, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.headlineSmall)
                if (client.phone.isNotBlank()) Text(client.phone, color = Muted)
                Text("Saldo aberto: ${Money.format(clientBills.sumOf { it.remaining })}", color = Primary, fontWeight = FontWeight.Bold)
                // The send button appears only when the given bills hold at least one for this
                // client.
                if (clientBills.isNotEmpty()) {
                    // openWhatsApp runs on every recomposition, and the () -> Unit it returns
                    // becomes the click handler.
                    Button(onClick = openWhatsApp(context, client, clientBills, data.pixKey), modifier = Modifier.fillMaxWidth()) {
                        Icon(Icons.Filled.Phone, null)
                        Text(" Enviar cobrança via WhatsApp")
                    }
                }
            }
        }
        item { RealTitle("Fiados e cobranças", "") }
        // Shows a placeholder card instead of an empty section.
        if (activeBills.isEmpty()) { item { RealCard(modifier = Modifier.fillMaxWidth()) { Text("Nenhum fiado aberto.", color = Muted) } } }
        // Bill ids used as keys must be unique, since LazyColumn rejects duplicate keys.
        items(activeBills, key = { it.id }) { bill ->
            RealCard(modifier = Modifier.fillMaxWidth()) {
                Column(Modifier.weight(1f)) {
                    // Shows the installment as a fraction, e.g. "2/3" for the second of three.
                    Text("Valor original: ${Money.format(bill.amount)} | Parcela: ${bill.installment}/${bill.installments}", color = Muted)
                }
                Text(Money.format(bill.remaining), color = Primary, fontWeight = FontWeight.Bold)
            }
        }
    }
}
