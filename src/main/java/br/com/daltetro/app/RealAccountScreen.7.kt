package br.com.daltetro.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import java.time.LocalDate

val Muted = Color(0xFF6D7D77)

@Composable
private fun RealSales(data: LegacyDashboardData) {
    val rows = data.activeSales
    LazyColumn(
        Modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        item {
            Row(Modifier.fillMaxWidth(), Arrangement.SpaceBetween, Alignment.CenterVertically) {
                Column(Modifier.weight(1f)) {
                    Text(
                        "Vendas",
                        style = MaterialTheme.typography.headlineSmall,
                        fontWeight = FontWeight.ExtraBold
                    )
                    Text(
                        "Lista simples. Nenhuma venda apagada.",
                        style = MaterialTheme.typography.bodyMedium,
                        color = Muted
                    )
                }
            }
        }
        item {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                FilterChip(selected = true, onClick = {}, label = { Text("Ativas") })
                FilterChip(selected = false, onClick = {}, label = { Text("Removidas") })
            }
        }
        if (rows.isEmpty()) item { Text("Nenhuma venda ativa encontrada.", color = Muted) }
        // Keys come from the sale id, so duplicate ids in activeSales would fail at runtime.
        items(rows, key = { it.id }) { s -> RealSaleRow(s, data) }
    }
}

@Composable
private fun RealCollections(bills: List<LegacyBill>, data: LegacyDashboardData, filter: String, onFilter: (String) -> Unit) {
    val context = LocalContext.current
    // LocalDate.toString() gives the ISO yyyy-MM-dd form in the device's default time zone. This
    // lets it be compared directly with the due strings.
    val today = LocalDate.now().toString()
    // Due dates are ISO strings, so string order matches date order
    val filtered = bills.filter {
        when (filter) {
            "Vencidos" -> it.due < today
            "Hoje" -> it.due == today
            else -> true
        }
    }
    LazyColumn(
        Modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        item {
            Text(
                "Cobranças",
                style = MaterialTheme.typography.headlineSmall,
                fontWeight = FontWeight.ExtraBold
            )
        }
        item {
            Text(
                "Parcelas em aberto por vencimento.",
                style = MaterialTheme.typography.bodyMedium,
                color = Muted
            )
        }
        item {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Each label doubles as the filter value passed to onFilter, so these strings must
                // match the cases in the filter above exactly.
                listOf("Todos", "Vencidos", "Hoje").forEach { v ->
                    FilterChip(
                        selected = filter == v,
                        onClick = { onFilter(v) },
                        label = { Text(v) })
                }
            }
        }
        // The count reflects the filtered list, not all bills passed in.
        item { Text("${filtered.size} parcela(s) no filtro", color = Muted) }
        if (filtered.isEmpty()) item { Text("Nenhuma parcela encontrada.", color = Muted) }
        // Bill ids must be unique within the list, because LazyColumn throws on duplicate keys.
        // Stable keys also keep row state attached to the right bill when the filter changes.
        items(filtered, key = { it.id }) { b -> RealBillRow(b, data, context) }
    }
}
