package br.com.daltetro.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Logout
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

private val Muted = Color(0xFF6D7D77)
private val Danger = Color(0xFFB23E46)

@Composable
private fun RealCosts(data: LegacyDashboardData) {
    val activeSalesIds = data.activeSales.mapTo(HashSet()) { it.id }
    // Costs of sales that are not active are left out of both the total and the list.
    val registeredCosts = data.costs.filter { it.saleId in activeSalesIds }
    // If a sale has several costs, associateBy keeps the last one, so the warning count checks
    // only that entry.
    val costBySaleId = registeredCosts.associateBy { it.saleId }
    // Active sales with no cost recorded, or with a zero total
    val salesWithoutCost = data.activeSales.count { (costBySaleId[it.id]?.total ?: 0L) <= 0L }
    // Voided entries never count, and only entries whose kind is exactly "Gasto" are treated as
    // expenses.
    val expenses = data.cashEntries.filter { !it.voided && it.kind == "Gasto" }
    LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        item {
            Text(
                "Custos são declarados por venda. Esta tela não inventa custos nem calcula lucro operacional sem fonte confiável.",
                color = Muted,
                fontWeight = FontWeight.SemiBold,
            )
        }
        item { Figure("Custos informados nas vendas", Money.format(registeredCosts.sumOf { it.total }), Modifier.fillMaxWidth()) }
        item { Figure("Despesas avulsas registradas", Money.format(expenses.sumOf { it.amount }), Modifier.fillMaxWidth()) }
        // This warning shows only when an active sale has no cost above zero.
        if (salesWithoutCost > 0) item {
            RealCard(Modifier.fillMaxWidth()) {
                Text("$salesWithoutCost venda(s) sem custo registrado", color = Danger, fontWeight = FontWeight.Bold)
                Text("Não calculamos lucro sem custos confiáveis.", color = Muted)
            }
        }
        item { Text("Custos registrados", color = Ink, fontWeight = FontWeight.Bold) }
        if (registeredCosts.isEmpty()) item { Empty("Nenhum custo foi registrado.") }
        // LazyColumn requires unique keys, so each active sale is expected to have at most one
        // cost entry in data.costs.
        items(registeredCosts, key = { it.saleId }) { cost ->
            val sale = data.sales.firstOrNull { it.id == cost.saleId }
            RealCard(Modifier.fillMaxWidth()) { Row(verticalAlignment = Alignment.CenterVertically) { Column(Modifier.weight(1f)) { Text(sale?.customerName ?: "Venda não encontrada", color = Ink, fontWeight = FontWeight.Bold); Text("${sale?.productSummary().orEmpty()} • ${Time.date(cost.recordedAt)}", color = Muted) }; Text(Money.format(cost.total), color = Ink, fontWeight = FontWeight.ExtraBold) } }
        }
        if (expenses.isNotEmpty()) item { Text("Despesas avulsas", color = Ink, fontWeight = FontWeight.Bold) }
        items(expenses, key = { it.id }) { entry ->
            AccountRow(entry.description, Money.format(entry.amount), entry.recordedAt, Danger, Icons.AutoMirrored.Filled.Logout, null) {}
        }
    }
}
