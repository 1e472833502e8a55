/*
 * Callback that calls shareReceipt with its stored context, client, sale, installment and payment.
 */
package br.com.daltetro.app

import android.content.Context

private class ClientDetailsShareReceipt(private val context: Context, private val client: Client, private val sale: Sale, private val inst: Installment, private val receipt: Payment) : () -> Unit { override fun invoke() { shareReceipt(context, client, sale, inst, receipt) } }
