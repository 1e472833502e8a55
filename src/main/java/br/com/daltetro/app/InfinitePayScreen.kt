/*
 * Renders the plan-purchase section. It loads the payment config and the latest order once, then
 * shows one of three things: a notice, the plan buttons, or a card for the current order. Storing
 * an order in `order` supplies the orderId that keys a polling effect, which refreshes the status
 * every eight seconds until it reads "paid" or the order changes. The shared `busy` flag disables
 * the action buttons while a request runs. All errors and hints go to the single `message` line at
 * the bottom, and openCheckout is the only path that leaves the app.
 */
package br.com.daltetro.app

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * Seção de pagamento automático via InfinitePay Checkout.
 *
 * Fluxo:
 *  1. No momento da compra o checkout é aberto diretamente.
 *  2. Enquanto o cliente paga no navegador seguro, a seção consulta o backend
 *     a cada ~8s. Só libera quando o backend confirmar o pagamento.
 *  3. O botão de verificação força uma consulta imediata.
 *
 * Ao entrar nesta seção, o último pedido é retomado do backend
 * (infinitePayLatest).
 */
@Composable
fun InfinitePaySection(api: RemoteNotebookApi, activePlan: String?, onUpdated: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val config = remember { mutableStateOf<InfinitePayConfig?>(null) }
    // O pedido ativo em uso (em andamento ou acabado de criar). Ao entrar na
    // seção, ele é recuperado do backend (infinitePayLatest) para retomar um
    // link pendente.
    val order = remember { mutableStateOf<InfinitePayOrder?>(null) }
    // Shared by the create, pay and verify buttons, which are all disabled while it is true, so
    // those buttons cannot start a second request while one is still running.
    val busy = remember { mutableStateOf(false) }
    val message = remember { mutableStateOf("") }

    LaunchedEffect(Unit) {
        try {
            config.value = api.infinitePayConfig()
            if (config.value?.enabled == true) {
                order.value = api.infinitePayLatest()
            }
        } catch (e: Exception) {
            message.value = "Não foi possível consultar o serviço de pagamentos: ${e.message ?: "falha de conexão"}"
        }
    }

    // Polling enquanto houver um pedido não pago. A confirmação vem do backend.
    val orderId = order.value?.orderId
    // Keyed on the orderId, so creating a new order or clearing it cancels the old loop and starts
    // a fresh one. A null id returns at once, and an order that is already paid never enters the
    // loop.
    LaunchedEffect(orderId) {
        val id = orderId ?: return@LaunchedEffect
        // The order is re-read on every pass because the verify button or "choose another plan"
        // can replace it during the eight-second wait. Either change ends this loop without
        // another request.
        while (isActive && order.value?.orderId == id && order.value?.status != "paid") {
            delay(8_000)
            try {
                val fresh = api.infinitePayStatus(id)
                // The previous status is captured so that the message and onUpdated fire only on
                // the transition into paid. For example, pending becoming paid triggers both,
                // while paid becoming paid triggers neither.
                val before = order.value?.status
                order.value = fresh
                if (fresh.status == "paid" && before != "paid") {
                    message.value = "Pagamento confirmado pela InfinitePay! Plano liberado."
                    onUpdated()
                }
            } catch (_: Exception) {
                // rede instável: tenta de novo na próxima volta
            }
        }
    }

    HorizontalDivider()
    Text("Pagamento automático — InfinitePay", style = MaterialTheme.typography.titleLarge)
    // The condition `!= true` covers both a missing config (still loading or failed) and a config
    // that reports the service as disabled.
    if (config.value?.enabled != true) {
        Text(
            if (config.value != null || message.value.isNotBlank())
                "Checkout automático ainda não ativado. Nenhuma cobrança será realizada."
            else "Consultando InfinitePay...",
            style = MaterialTheme.typography.bodyMedium,
        )
    } else if (activePlan == "clientes_ilimitados_vitalicio") {
        // An active lifetime plan hides every purchase control, because there is nothing further
        // to buy.
        Text("Plano vitalício ativo. Você já tem clientes ilimitados.", style = MaterialTheme.typography.bodyMedium)
    } else {
        Text(
            "Você paga no checkout seguro da InfinitePay, que oferece Pix e cartão. O plano é liberado automaticamente após confirmação oficial.",
            style = MaterialTheme.typography.bodyMedium,
        )
        val activeOrder = order.value
        // A failed creation is treated like having no order, so the plan buttons come back and the
        // user can retry.
        if (activeOrder == null || activeOrder.status == "create_failed") {
            Button(
                onClick = {
                    scope.launch {
                        busy.value = true
                        try {
                            order.value = api.infinitePayCreate("clientes_ilimitados_mensal")
                            // The checkout URL is read from the order just stored. If the response
                            // carries no link, openCheckout only shows the "link unavailable"
                            // message.
                            openCheckout(context, message, order.value?.checkoutUrl)
                        } catch (e: Exception) {
                            message.value = e.message ?: "Não foi possível gerar o pagamento"
                        } finally {
                            busy.value = false
                        }
                    }
                },
                enabled = !busy.value,
                modifier = Modifier.fillMaxWidth(),
            ) { Text("Plano de 30 dias · R$ 6,00") }
            Button(
                onClick = {
                    scope.launch {
                        busy.value = true
                        try {
                            order.value = api.infinitePayCreate("clientes_ilimitados_vitalicio")
                            openCheckout(context, message, order.value?.checkoutUrl)
                        } catch (e: Exception) {
                            message.value = e.message ?: "Não foi possível gerar o pagamento"
                        } finally {
                            busy.value = false
                        }
                    }
                },
                enabled = !busy.value,
                modifier = Modifier.fillMaxWidth(),
            ) { Text("Plano vitalício · R$ 69,00") }
        } else {
            ElevatedCard(Modifier.fillMaxWidth()) {
                Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(9.dp)) {
                    // The title is derived from amountCents: 600 shows the 30-day label, and any
                    // other amount shows the lifetime label.
                    Text(
                        if (activeOrder.amountCents == 600) "Plano de 30 dias · R$ 6,00" else "Plano vitalício · R$ 69,00",
                        style = MaterialTheme.typography.titleMedium,
                    )
                    // Shows the last ten characters of the order id, uppercased. An id shorter
                    // than ten characters is shown whole.
                    Text("Pedido ${activeOrder.orderId.takeLast(10).uppercase()}", style = MaterialTheme.typography.bodySmall)
                    // Any status other than paid or pending falls into the "processing" text.
                    Text(when (activeOrder.status) {
                        "paid" -> "Pagamento confirmado. Acesso ilimitado liberado."
                        "pending" -> "Aguardando o pagamento na InfinitePay."
                        else -> "Processando pedido. Nenhum plano será liberado antes da confirmação."
                    })
                    if (activeOrder.status != "paid") {
                        // Reopens the stored link for the same order without creating a new one.
                        Button(
                            onClick = { openCheckout(context, message, activeOrder.checkoutUrl) },
                            enabled = !busy.value,
                            modifier = Modifier.fillMaxWidth(),
                        ) { Text("Pagar na InfinitePay") }
                        OutlinedButton(
                            onClick = {
                                scope.launch {
                                    busy.value = true
                                    try {
                                        // Since the orderId stays the same, replacing the order
                                        // here does not restart the polling effect. The loop
                                        // simply exits on its next check once the status reads
                                        // paid, and onUpdated is called here directly.
                                        order.value = api.infinitePayStatus(activeOrder.orderId)
                                        if (order.value?.status == "paid") onUpdated()
                                    } catch (e: Exception) {
                                        message.value = e.message ?: "Consulta indisponível"
                                    } finally {
                                        busy.value = false
                                    }
                                }
                            },
                            enabled = !busy.value,
                            modifier = Modifier.fillMaxWidth(),
                        ) { Text("Já paguei, verificar agora") }
                    }
                }
            }
            // Clearing the order returns to the plan buttons and, through the orderId key, cancels
            // polling. This code sends nothing to the backend when the order is cleared.
            TextButton(
                onClick = { order.value = null },
                modifier = Modifier.fillMaxWidth(),
            ) {
                Text("Escolher outro plano")
            }
        }
        Text(
            "O plano de R$ 6 é válido por 30 dias. Não há cobrança automática de renovação.",
            style = MaterialTheme.typography.bodySmall,
        )
    }
    if (message.value.isNotBlank()) {
        Text(message.value, style = MaterialTheme.typography.bodySmall)
    }
}

private val infinitePayCheckoutHosts = setOf(
    "buy.infinitepay.io",
    "buy.infinitepay.com.br",
    "checkout.infinitepay.com.br",
    "checkout.infinitepay.io",
)

/** Somente HTTPS oficial pode ser aberto. Bloqueia esquemas internos/javascript. */
internal fun openCheckout(context: Context, message: MutableState<String>, url: String?) {
    // A null or blank link stops here, before any parsing.
    if (url.isNullOrBlank()) {
        message.value = "O link de pagamento ainda não está disponível."
        return
    }
    // The parse is wrapped so that a malformed string yields null and is refused on the next line.
    // An http link with an allowed host still fails, because the scheme must be https.
    val uri = runCatching { Uri.parse(url) }.getOrNull()
    if (uri == null || uri.scheme != "https" || uri.host !in infinitePayCheckoutHosts) {
        message.value = "Link de pagamento não reconhecido. Compra bloqueada."
        return
    }
    try {
        // The BROWSABLE category restricts the handlers to activities that accept links opened
        // from a browser-style intent. If no such activity exists, the exception is caught below
        // and turned into the browser message.
        context.startActivity(
            Intent(Intent.ACTION_VIEW, uri).addCategory(Intent.CATEGORY_BROWSABLE)
        )
        message.value = "Finalize o pagamento na InfinitePay. O acesso será liberado automaticamente quando confirmado."
    } catch (_: Exception) {
        message.value = "Não foi possível abrir o navegador. Verifique se há um navegador instalado."
    }
}
