/*
 * Builds a plain-text payment receipt from the client, sale, installment and payment, then offers
 * it through the system chooser as an ACTION_SEND intent.
 */
package br.com.daltetro.app

import android.content.Context
import android.content.Intent

/**
 * Shares a plain-text receipt of one payment through the share sheet.
 */
internal fun shareReceipt(context: Context, client: Client, sale: Sale, inst: Installment, receipt: Payment) {
    val text = buildString {
        appendLine("COMPROVANTE DE PAGAMENTO")
        appendLine("Cliente: ${client.name}")
        appendLine("Compra: ${sale.description}")
        appendLine("Parcela ${inst.number}, vencimento ${inst.due}")
        appendLine("Valor pago: ${Money.format(receipt.amountCents)} (${receipt.method})")
        // Keeps the first ten characters of createdAt, which is the date part of an ISO timestamp.
        // A shorter value is kept whole.
        appendLine("Data: ${receipt.createdAt.take(10)}")
        append("Saldo da parcela: ${Money.format(inst.remaining)}")
    }
    val send = Intent(Intent.ACTION_SEND).apply { type = "text/plain"; putExtra(Intent.EXTRA_TEXT, text) }
    // FLAG_ACTIVITY_NEW_TASK lets the chooser start even when context is not an Activity.
    context.startActivity(Intent.createChooser(send, "Compartilhar comprovante").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
}
