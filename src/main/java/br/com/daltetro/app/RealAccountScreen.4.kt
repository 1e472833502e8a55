package br.com.daltetro.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.AssistChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

private val Dark = Color(0xFF173E33)

private val Muted = Color(0xFF6D7D77)

private val Danger = Color(0xFFB23E46)

// Card with a small label above a bold value; the value is drawn in the danger colour when flagged.
@Composable
private fun Figure(
    label: String,
    value: String,
    modifier: Modifier = Modifier,
    danger: Boolean = false,
) {
    RealCard(modifier) {
        Text(label, color = Muted, style = MaterialTheme.typography.labelMedium)
        Text(
            value,
            color = if (danger) Danger else Dark,
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.titleLarge,
        )
    }
}

/**
 * Home screen for the real account. The header, figures and notices sit in one lazy item, so they
 * scroll as a single block.
 */
@Composable
private fun RealHome(
    data: LegacyDashboardData,
    metrics: RealLedgerMetrics,
    bills: List<LegacyBill>,
    onClients: () -> Unit,
) {
    LazyColumn(
        Modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) { item {
        Text("Conta REAL", fontSize = 28.sp, fontWeight = FontWeight.Bold)
        Text(
            "Lida com o backend oficial, preserva o legado e mostra previa do Supabase sem alteracao.",
            color = Muted,
            modifier = Modifier.padding(top = 4.dp, bottom = 4.dp),
        )
        // Modifier.weight is only available inside RowScope, so it is built here. Equal weights
        // split the row width evenly between the two figures.
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            // Only Saldo and Vencido can switch to the danger colour, when isPositiveAmount holds.
            // Hoje/semana and Recebido always use Dark.
            Figure("Saldo", brl(metrics.outstanding), Modifier.weight(1f), metrics.outstanding.isPositiveAmount())
            Figure("Vencido", brl(metrics.overdue), Modifier.weight(1f), metrics.overdue.isPositiveAmount())
        }
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            Figure("Hoje/semana", brl(metrics.dueSoon), Modifier.weight(1f))
            Figure("Recebido", brl(metrics.received), Modifier.weight(1f))
        }
        AssistChip(
            onClick = onClients,
            label = { Text("${metrics.clients} clientes no caderno real") },
        )
        Text("Avisos", fontSize = 18.sp, fontWeight = FontWeight.Bold)
        RealCard(Modifier.fillMaxWidth()) {
            Text(
                "Cards, exemplos ou datas antigas do ambiente atual nao sao usados como dados reais.",
                color = Muted,
                style = MaterialTheme.typography.bodyMedium,
            )
        }
        Text("Preview Supabase", fontSize = 18.sp, fontWeight = FontWeight.Bold)
        Text(
            "Modo preview: sem gravar clientes falsos.",
            color = Muted,
            style = MaterialTheme.typography.bodyMedium,
        )
    }
        // bills is only tested for emptiness here. The notice is a separate item after the header.
        if (bills.isEmpty()) {
            item { Text("Sem recebiveis no cache para este usuario.", color = Muted) }
        }
    }
}
