/*
 * Builds financial reports from CreditDb queries and hands each file to the Android share sheet.
 * pdf flattens the summary, open receivables, payments and expenses into text lines, paginates
 * them onto A4 pages and writes the PDF. csv writes the same three lists as semicolon-separated
 * rows, passing each text field through cell. Both name the file by today's date, store it under
 * the cache reports folder and share it through send.
 */
package br.com.daltetro.app

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.graphics.pdf.PdfDocument
import androidx.core.content.FileProvider
import java.io.File
import java.time.LocalDate

object ReportExports {
    /**
     * mkdirs runs on every call so the folder exists before writing, and it does nothing when the
     * folder is already there.
     */
    private fun directory(context: Context) = File(context.cacheDir, "reports").apply { mkdirs() }

    private fun send(context: Context, file: File, mime: String, subject: String) {
        // getUriForFile throws unless this authority and folder are configured for a FileProvider;
        // the read grant lets the chosen app open the file.
        val uri = FileProvider.getUriForFile(context, "${context.packageName}.updates", file)
        val intent = Intent(Intent.ACTION_SEND).apply {
            type = mime
            putExtra(Intent.EXTRA_STREAM, uri)
            putExtra(Intent.EXTRA_SUBJECT, subject)
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        // NEW_TASK is needed because the context may not be an Activity.
        context.startActivity(Intent.createChooser(intent, "Compartilhar relatório").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    fun pdf(context: Context, db: CreditDb) {
        val summary = db.summary()
        val expenses = db.expenseHistory()
        val open = db.openReceivables()
        val payments = db.paymentHistory()
        // Each section lists at most 1200 rows and adds a note pointing to the app when cut;
        // fields are truncated so rows stay near the 96-character draw limit.
        val lines = buildList {
            add("RESUMO FINANCEIRO")
            add("Clientes ativos: ${summary.clients}")
            add("Total vendido: ${Money.format(summary.sold)}")
            add("Recebimentos válidos: ${Money.format(summary.paid)}")
            add("Total em aberto: ${Money.format(summary.due)}")
            add("Em atraso: ${Money.format(summary.overdue)}")
            add("Despesas cadastradas: ${Money.format(expenses.sumOf { it.amountCents })}")
            add("")
            add("PARCELAS EM ABERTO (${open.size})")
            open.take(1200).forEach { add("${it.clientName.take(21)} | ${it.saleDescription.take(23)} | ${it.due} | ${Money.format(it.remaining)}") }
            if (open.size > 1200) add("... Consulte o aplicativo para a lista completa.")
            add("")
            add("RECEBIMENTOS VÁLIDOS (${payments.size})")
            payments.take(1200).forEach { add("${it.clientName.take(22)} | ${it.createdAt.take(10)} | ${Money.format(it.amountCents)} | ${it.method}") }
            if (payments.size > 1200) add("... Consulte o aplicativo para mais registros.")
            add("")
            add("DESPESAS (${expenses.size})")
            expenses.take(1200).forEach { add("${it.description.take(30)} | ${it.date} | ${Money.format(it.amountCents)}") }
            if (expenses.size > 1200) add("... Consulte o aplicativo para mais registros.")
        }

        val document = PdfDocument()
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            textSize = 11f
            color = Color.rgb(25, 62, 51)
            typeface = Typeface.create("sans-serif", Typeface.NORMAL)
        }
        val heading = Paint(paint).apply { textSize = 19f; typeface = Typeface.DEFAULT_BOLD }
        // Lines start at y 98 and step 17 points, so the 40th line lands at 761, above the footer
        // at 806.
        val pages = lines.chunked(40)
        try {
            pages.forEachIndexed { index, page ->
                val info = PdfDocument.PageInfo.Builder(595, 842, index + 1).create()
                val pdfPage = document.startPage(info)
                val canvas = pdfPage.canvas
                canvas.drawColor(Color.WHITE)
                canvas.drawText("CADERNETA FÁCIL", 36f, 48f, heading)
                canvas.drawText("Relatório em ${LocalDate.now()} • página ${index + 1}/${pages.size}", 36f, 70f, paint)
                var y = 98f
                page.forEach { line ->
                    canvas.drawText(line.take(96), 36f, y, paint)
                    y += 17f
                }
                canvas.drawText("Documento do vendedor. Não substitui notas ou comprovantes bancários.", 36f, 806f, paint)
                document.finishPage(pdfPage)
            }
            // A second export on the same day overwrites this file, since the name carries only
            // the date.
            val file = File(directory(context), "Caderneta-Facil-${LocalDate.now()}.pdf")
            file.outputStream().use { document.writeTo(it) }
            send(context, file, "application/pdf", "Relatório da Caderneta Fácil")
        } finally {
            // Closing in finally frees the document even when writing or sharing throws.
            document.close()
        }
    }

    // Quotes a CSV field and prefixes values that spreadsheets would read as formulas.
    private fun cell(value: String): String {
        // Leading spaces are skipped when checking, so " -5" is written as "' -5"; embedded quotes
        // are doubled, so a"b becomes "a""b".
        val safe = if (value.trimStart().startsWith("=") || value.trimStart().startsWith("+") || value.trimStart().startsWith("-") || value.trimStart().startsWith("@")) "'$value" else value
        return "\"${safe.replace("\"", "\"\"")}\""
    }

    fun csv(context: Context, db: CreditDb) {
        val rows = mutableListOf<String>()
        // Amounts stay unquoted integer cents so spreadsheets read them as numbers.
        rows.add("Tipo;Cliente;Descrição;Vencimento ou data;Valor em centavos")
        db.openReceivables().forEach {
            rows.add(listOf(cell("Em aberto"), cell(it.clientName), cell(it.saleDescription), cell(it.due), it.remaining.toString()).joinToString(";"))
        }
        db.paymentHistory().forEach {
            rows.add(listOf(cell("Recebido"), cell(it.clientName), cell(it.description), cell(it.createdAt.take(10)), it.amountCents.toString()).joinToString(";"))
        }
        db.expenseHistory().forEach {
            // Expenses have no client, so that column holds an empty quoted cell.
            rows.add(listOf(cell("Despesa"), cell(""), cell(it.description), cell(it.date), it.amountCents.toString()).joinToString(";"))
        }
        val file = File(directory(context), "Caderneta-Facil-${LocalDate.now()}.csv")
        // The UTF-8 byte order mark lets spreadsheet apps detect the encoding of accented text,
        // and rows end with CRLF.
        file.writeText("\uFEFF" + rows.joinToString("\r\n"), Charsets.UTF_8)
        send(context, file, "text/csv", "Exportação da Caderneta Fácil (CSV)")
    }
}
