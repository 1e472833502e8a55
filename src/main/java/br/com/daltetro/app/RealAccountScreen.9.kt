package br.com.daltetro.app

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import java.time.LocalDate
import java.time.format.DateTimeFormatter

private val Dark = Color(0xFF173E33)
private val Muted = Color(0xFF6D7D77)
private val DateBR = DateTimeFormatter.ofPattern("dd/MM/yyyy")

@Composable
private fun RealCash(data: LegacyDashboardData, metrics: RealLedgerMetrics, onExit: () -> Unit) {
    // Computed here from the active sales list, unlike the three figures below, which are read
    // from metrics.
    val total = data.activeSales.sumOf { it.total }
    LazyColumn(
        Modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        item { Header("TOTAIS", "") }
        item {
            RealCard(Modifier.fillMaxWidth()) {
                Text("Total de vendas ativas", color = Muted)
                Text(
                    Money.format(total),
                    color = Dark,
                    style = MaterialTheme.typography.headlineMedium,
                    fontWeight = FontWeight.Bold
                )
            }
        }
        item { Figure("Recebido (entradas e parcelas)", Money.format(metrics.receivedCents), modifier = Modifier.fillMaxWidth()) }
        item { Figure("Saldo a receber", Money.format(metrics.totalDueCents), modifier = Modifier.fillMaxWidth()) }
        item { Figure("Em atraso", Money.format(metrics.overdueCents), modifier = Modifier.fillMaxWidth(), true) }
        item {
            RealCard(Modifier.fillMaxWidth()) {
                Text("Sua conta", color = Dark, fontWeight = FontWeight.Bold)
                Text(
                    "Os saldos acima são consultados diretamente da sua conta autenticada e atualizados pelo servidor.",
                    color = Muted
                )
                OutlinedButton(onClick = onExit) { Text("Sair da conta") }
            }
        }
    }
}

/**
 * Expects ISO text such as yyyy-MM-dd; if parsing fails, the raw text is shown instead of
 * throwing.
 */
private fun formatDate(text: String): String = runCatching { LocalDate.parse(text).format(DateBR) }.getOrDefault(text)

// Builds the charge message for the pending bills; opens WhatsApp when the phone is usable,
// otherwise falls back to the system share sheet.
private fun openWhatsApp(context: Context, client: LegacyClient, bills: List<LegacyBill>, pix: String): () -> Unit = {
    val pendentes = bills.filter { it.remaining > 0 }.sortedBy { it.due }
    val resumo = buildString {
        // Lists only the first 8 pending bills, by due text, with descriptions cut to 50
        // characters so the message stays short.
        pendentes.take(8).forEach { appendLine("• ${it.description.take(50)} (parcela ${it.number}, ${formatDate(it.due)}): *${Money.format(it.remaining)}*") }
        // With 11 pending bills, 8 are listed and this adds "Outras 3".
        if (pendentes.size > 8) appendLine("• Outras ${pendentes.size - 8} parcela(s) pendentes.")
    }.trim()
    val pixTexto = if (pix.isNotBlank()) "\n\n💚 Chave Pix: ${pix.trim()}" else ""
    val message = buildString {
        appendLine("Olá, ${client.name.trim()}! Tudo bem? 😊")
        appendLine()
        appendLine("Passando para conferir as parcelas da sua caderneta:")
        appendLine()
        appendLine(resumo)
        appendLine()
        // Sums every pending bill, including those left out of the list above.
        append("💰 *Total pendente: ${Money.format(pendentes.sumOf { it.remaining })}*")
        // Added only when the Pix key is not blank.
        if (pixTexto.isNotEmpty()) append(pixTexto)
        appendLine()
        appendLine()
        append("Se já pagou, pode desconsiderar e nos avisar. Obrigado! 🙏")
    }
    val phone = ChargeMessage.normalizePhone(client.phone)
    try {
        // A null phone means normalizing failed, so the share sheet lets the user pick a
        // recipient.
        if (phone != null) {
            // Uri.encode escapes newlines, emoji and '&' so the whole message stays in the text
            // parameter.
            val uri = Uri.parse("https://wa.me/$phone?text=${Uri.encode(message)}")
            context.startActivity(Intent(Intent.ACTION_VIEW, uri))
        } else {
            val send = Intent(Intent.ACTION_SEND).apply { type = "text/plain"; putExtra(Intent.EXTRA_TEXT, message) }
            context.startActivity(Intent.createChooser(send, "Escolher destinatário"))
        }
    } catch (_: Exception) {
        // Any launch failure, such as no app able to handle the intent, shows this toast instead
        // of crashing.
        Toast.makeText(context, "Não foi possível abrir o WhatsApp.", Toast.LENGTH_LONG).show()
    }
}
