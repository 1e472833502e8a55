/*
 * Turns raw phone input into digits prefixed with the 55 country code and composes a Portuguese
 * payment reminder from a client's open installments, with asterisks marking bold text. The
 * reminder sorts rows by due date then installment id, lists at most eight, flags overdue ones,
 * sums every remaining amount and appends an optional Pix key.
 */
package br.com.daltetro.app

import java.time.LocalDate
import java.time.format.DateTimeFormatter

object ChargeMessage {
    private val formatter = DateTimeFormatter.ofPattern("dd/MM/yyyy")

    /**
     * For example, "(11) 98765-4321" has 11 digits and becomes "5511987654321", "+55 11
     * 98765-4321" keeps its 13 digits, and 9 digits yields null.
     */
    fun normalizePhone(raw: String): String? {
        val digits = raw.filter(Char::isDigit)
        return when {
            digits.length in 10..11 -> "55$digits"
            digits.length in 12..13 && digits.startsWith("55") -> digits
            else -> null
        }
    }

    fun text(client: String, rows: List<OpenReceivable>, pixKey: String): String {
        require(rows.isNotEmpty()) { "Não há parcelas pendentes." }
        val ordered = rows.sortedWith(compareBy<OpenReceivable> { it.due }.thenBy { it.installmentId })
        // Compares due as text against today's ISO date, which orders correctly only when due uses
        // the same yyyy-MM-dd form.
        val overdue = ordered.filter { it.due < LocalDate.now().toString() }
        val total = ordered.sumOf { it.remaining }
        // A due value that fails to parse is shown as stored, and descriptions are cut to 45
        // characters.
        val shown = ordered.take(8).joinToString("\n") { row ->
            val due = try {
                LocalDate.parse(row.due).format(formatter)
            } catch (e: Throwable) {
                row.due
            }
            "• ${row.saleDescription.take(45)} — parcela ${row.installmentNumber}, $due: *${Money.format(row.remaining)}*"
        }
        // With 11 rows, the 8 shown leave "E mais 3".
        val more = (ordered.size - 8).takeIf { it > 0 }?.let { "\n• E mais $it parcela(s) no seu extrato." }.orEmpty()
        val overdueText = overdue.takeIf { it.isNotEmpty() }
            ?.let { "\n⚠️ *${it.size} parcela(s) com vencimento anterior à data de hoje.*" }.orEmpty()
        // A blank key omits the Pix line entirely.
        val pixText = pixKey.takeIf { it.isNotBlank() }?.let { "\n\n💚 *Chave Pix:* ${it.trim()}" }.orEmpty()
        return buildString {
            append("Olá, ").append(client.trim()).appendLine("! Tudo bem? 😊")
            appendLine()
            appendLine("Passando para conferir os valores que aparecem em nossa caderneta:")
            appendLine()
            append(shown).append(more)
            if (overdueText.isNotEmpty()) append(overdueText)
            appendLine()
            appendLine()
            append("💰 *Total pendente: ").append(Money.format(total)).append("*")
            if (pixText.isNotEmpty()) append(pixText)
            appendLine()
            appendLine()
            append("Se já realizou o pagamento, pode desconsiderar e nos avisar, por favor. Qualquer dúvida, estamos à disposição. Obrigado! 🙏")
        }
    }
}
