/*
 * Shows the in-app Pix payment flow for a paid plan, plus an approval panel for admins. On first
 * composition, NubankPixSection loads the config and stops early unless it exists and is enabled.
 * It then either offers plan buttons that create an order, or shows the current order with a QR
 * code, a copy-paste code, claim, refresh and cancel actions. Each network call runs in a
 * coroutine and sets the shared busy flag, which disables the other request buttons until the call
 * finishes. When the config marks the user as admin, NubankPixAdminPanel is added below so orders
 * can be approved by hand against a transfer ID.
 */
package br.com.daltetro.app

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter
import java.util.EnumMap
import kotlinx.coroutines.launch

/**
 * Turns a Pix copy-paste string into a black-on-white QR bitmap. If the encoder throws, for
 * example on input too large for a QR code, the exception reaches the caller, which wraps this
 * call in runCatching.
 */
private fun pixQrBitmap(code: String): Bitmap {
    // Sets a quiet zone of 2 modules around the code and encodes the text as UTF-8, so non-ASCII
    // characters in the payload keep their bytes.
    val hints = EnumMap<EncodeHintType, Any>(EncodeHintType::class.java).apply {
        put(EncodeHintType.MARGIN, 2)
        put(EncodeHintType.CHARACTER_SET, "UTF-8")
    }
    // The writer may return a matrix whose size differs from the requested 470×470, so the
    // matrix's own width and height are used from here on.
    val matrix = QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, 470, 470, hints)
    val pixels = IntArray(matrix.width * matrix.height)
    for (y in 0 until matrix.height) {
        // Row-major layout: with width 470, pixel (x=3, y=2) lands at index 2·470+3 = 943.
        val offset = y * matrix.width
        for (x in 0 until matrix.width) {
            pixels[offset + x] = if (matrix[x, y]) Color.BLACK else Color.WHITE
        }
    }
    return Bitmap.createBitmap(pixels, matrix.width, matrix.height, Bitmap.Config.ARGB_8888)
}

/**
 * Holds config, order, busy and status in local state. Order, busy and status are kept as
 * MutableState objects so they can also be handed whole to nubankRefreshOrder, which can then
 * update the same state this screen reads.
 */
@Composable
fun NubankPixSection(api: RemoteNotebookApi, onUpdated: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    var config by remember { mutableStateOf<NubankPixConfig?>(null) }
    val orderState = remember { mutableStateOf<NubankPixOrder?>(null) }
    var order by orderState
    val busyState = remember { mutableStateOf(false) }
    var busy by busyState
    val statusState = remember { mutableStateOf("") }
    var status by statusState

    // Runs once per entry into composition. Until the call returns, config is null, so the "not
    // enabled" text shows; on failure, the error text replaces that default.
    LaunchedEffect(Unit) {
        try {
            config = api.nubankPixConfig()
        } catch (error: Throwable) {
            status = "Não foi possível consultar a configuração Pix: " + (error.message ?: "erro de conexão")
            config = null
        }
    }
    val currentConfig = config
    // An early return here skips the order UI and the admin panel, so admins also see nothing else
    // while Pix is disabled.
    if (currentConfig == null || !currentConfig.enabled) {
        HorizontalDivider()
        Text("Pagamento Pix Nubank", style = MaterialTheme.typography.titleLarge)
        Text(
            status.ifBlank { "O Pix direto ainda não foi habilitado pelo administrador. Nenhuma cobrança será iniciada." },
            style = MaterialTheme.typography.bodyMedium
        )
        return
    }

    Text("Pague pelo Pix • Nubank", style = MaterialTheme.typography.titleLarge)
    Text(
        "QR Code e Copia e Cola dentro do aplicativo. A liberação ocorre somente depois que o recebimento for conferido no Nubank.",
        style = MaterialTheme.typography.bodyMedium
    )
    // No order yet: offer the two plans. Each button starts its own order, and a failure leaves
    // order null so both buttons stay available.
    if (order == null) {
        Button(onClick = {
            scope.launch {
                busy = true
                status = ""
                try {
                    order = api.nubankCreate("clientes_ilimitados_mensal")
                    status = "Pedido criado. Escolha qual plano você está pagando e escaneie o QR Code."
                } catch (error: Throwable) {
                    status = error.message ?: "Não foi possível criar o pedido Pix."
                } finally {
                    busy = false
                }
            }
        }, enabled = !busy, modifier = Modifier.fillMaxWidth()) { Text("Pagar plano de R$ 6,00") }
        Button(onClick = {
            scope.launch {
                busy = true
                status = ""
                try {
                    // The same call as above, for the lifetime plan.
                    order = api.nubankCreate("clientes_ilimitados_vitalicio")
                    status = "Pedido criado. Escolha qual plano você está pagando e escaneie o QR Code."
                } catch (error: Throwable) {
                    status = error.message ?: "Não foi possível criar o pedido Pix."
                } finally {
                    busy = false
                }
            }
        }, enabled = !busy, modifier = Modifier.fillMaxWidth()) { Text("Pagar plano de R$ 69,00") }
        Text(
            "O plano de R$ 6 não é debitado automaticamente: após 30 dias é necessário outro Pix.",
            style = MaterialTheme.typography.bodySmall
        )
    } else {
        // Safe within this branch because order was just checked to be non-null in this
        // composition.
        val currentOrder = order!!
        // Keyed on the copy-paste string, so the bitmap is rebuilt only when the order's code
        // changes, not on every status update. A null result hides the image, but the copy button
        // still works.
        val qr = remember(currentOrder.copyPaste) {
            runCatching { pixQrBitmap(currentOrder.copyPaste) }.getOrNull()
        }
        ElevatedCard(modifier = Modifier.fillMaxWidth()) {
            Column(Modifier.padding(15.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                // Only 600 cents maps to "6,00"; every other amount is shown as "69,00".
                Text("Valor: R$ " + if (currentOrder.amountCents == 600) "6,00" else "69,00", style = MaterialTheme.typography.titleLarge)
                Text("Recebedora: " + currentOrder.receiverName, style = MaterialTheme.typography.bodyMedium)
                Text("Confira no app do banco que o destinatário é a Marina, do Nubank.", style = MaterialTheme.typography.bodySmall)
                if (qr != null) {
                    Image(
                        bitmap = qr.asImageBitmap(),
                        contentDescription = "QR Code Pix para pagar este plano",
                        modifier = Modifier.fillMaxWidth().heightIn(max = 310.dp)
                    )
                }
                // Puts the raw copy-paste code on the system clipboard so the user can paste it
                // into a banking app.
                OutlinedButton(onClick = {
                    val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    clipboard.setPrimaryClip(ClipData.newPlainText("Pix Caderneta Fácil", currentOrder.copyPaste))
                    status = "Código Pix copiado. Abra o banco e escolha Pix Copia e Cola."
                }, modifier = Modifier.fillMaxWidth()) { Text("Copiar Pix Copia e Cola") }
                // Shows a short reference, for example an ID starting "a1b2c3d4-…" displays as
                // "A1B2C3D4".
                Text("Pedido: " + currentOrder.orderId.take(8).uppercase(), style = MaterialTheme.typography.bodySmall)
                // "approved" and "claimed" get their own wording; any other value, including
                // unknown ones, reads as pending.
                Text(
                    when (currentOrder.status) {
                        "approved" -> "Pagamento conferido! Plano liberado."
                        "claimed" -> "Conferência solicitada. Aguarde a verificação no Nubank."
                        else -> "Pagamento pendente. O plano gratuito continua disponível."
                    }
                )
                // Claim and refresh are offered only until the order is approved.
                if (currentOrder.status != "approved") {
                    Button(onClick = {
                        scope.launch {
                            busy = true
                            status = ""
                            try {
                                // The returned status replaces the current one, so the status line
                                // below reflects what the server now reports.
                                order = currentOrder.copy(status = api.nubankClaim(currentOrder.orderId))
                                status = "Sua solicitação será conferida pela Marina no extrato do Nubank. Nenhum acesso ao banco é feito pelo aplicativo."
                            } catch (error: Throwable) {
                                status = error.message ?: "Não foi possível registrar a conferência."
                            } finally {
                                busy = false
                            }
                        }
                    }, enabled = !busy, modifier = Modifier.fillMaxWidth()) { Text("Já fiz o Pix: solicitar conferência") }
                    // Passes the state holders rather than their values, so the refresh helper
                    // updates busy, order and status for this screen.
                    OutlinedButton(
                        onClick = { scope.launch { nubankRefreshOrder(api, currentOrder, busyState, orderState, statusState, onUpdated) } },
                        enabled = !busy,
                        modifier = Modifier.fillMaxWidth(),
                        content = ComposableSingletonsNubankPixScreen.refreshStatusButtonContent,
                    )
                }
                // order is cleared and onUpdated is called only after the server call returns; if
                // it throws, the order stays on screen with the error message.
                OutlinedButton(onClick = {
                    scope.launch {
                        busy = true
                        status = ""
                        try {
                            api.nubankCancel(currentOrder.orderId)
                            order = null
                            onUpdated()
                            status = "Proposta cancelada. Caso já tenha pago, chame o plano gratuito na outra tela e fale com a Marina."
                        } catch (error: Throwable) {
                            status = error.message ?: "Não foi possível cancelar."
                        } finally {
                            busy = false
                        }
                    }
                }, enabled = !busy, modifier = Modifier.fillMaxWidth()) { Text("Cancelar proposta") }
                // Only clears the local order to return to the plan buttons; no server call is
                // made, and the order is not cancelled.
                TextButton(onClick = { order = null }, modifier = Modifier.fillMaxWidth()) { Text("Escolher outro plano") }
            }
        }
    }
    // A single shared status line, used for the result of every action on this screen.
    if (status.isNotBlank()) Text(status, style = MaterialTheme.typography.bodySmall)

    if (currentConfig.admin) {
        HorizontalDivider()
        NubankPixAdminPanel(api, onUpdated)
    }
}

/**
 * Lets an admin list Pix orders, pick one and approve it after entering the bank transfer ID and
 * ticking the confirmation box. Its busy flag and message are separate from the section above.
 */
@Composable
private fun NubankPixAdminPanel(api: RemoteNotebookApi, onUpdated: () -> Unit) {
    val scope = rememberCoroutineScope()
    var orders by remember { mutableStateOf<List<NubankPixAdminOrder>>(emptyList()) }
    var selected by remember { mutableStateOf<NubankPixAdminOrder?>(null) }
    var transactionId by remember { mutableStateOf("") }
    var checkedBank by remember { mutableStateOf(false) }
    var busy by remember { mutableStateOf(false) }
    var message by remember { mutableStateOf("") }
    HorizontalDivider()
    Text("Administração Pix — somente proprietário", style = MaterialTheme.typography.titleMedium)
    Text("ATENÇÃO: confira no extrato do Nubank da Marina o valor, a data e o ID da transferência. Não aprove por comprovante enviado pelo cliente.", style = MaterialTheme.typography.bodySmall)
    OutlinedButton(onClick = {
        scope.launch {
            busy = true
            message = ""
            try {
                orders = api.nubankAdminOrders()
            } catch (error: Throwable) {
                message = error.message ?: "Não foi possível carregar os pedidos."
            } finally {
                busy = false
            }
        }
    }, enabled = !busy, modifier = Modifier.fillMaxWidth()) { Text("Atualizar pedidos Pix") }
    // Only the first 15 orders from the last load are listed, and nothing loads until the refresh
    // button is pressed.
    orders.take(15).forEach { order ->
        val isSelected = selected?.orderId == order.orderId
        // Picking an order resets the transfer ID and the checkbox, so a previous order's input is
        // never reused for this one.
        OutlinedButton(onClick = {
            selected = order
            transactionId = ""
            checkedBank = false
        }, modifier = Modifier.fillMaxWidth()) {
            Text(order.payerEmail + " • R$ " + (if (order.amountCents == 600) "6,00" else "69,00") + " • " + order.status)
        }
        if (isSelected) {
            Text("Pedido: " + order.orderId, style = MaterialTheme.typography.bodySmall)
            // Input is trimmed on every change, so leading and trailing spaces never count toward
            // the length check.
            OutlinedTextField(
                value = transactionId,
                onValueChange = { transactionId = it.trim() },
                label = { Text("ID da transferência no Nubank") },
                singleLine = true,
                modifier = Modifier.fillMaxWidth()
            )
            Row(verticalAlignment = Alignment.Top) {
                Checkbox(checked = checkedBank, onCheckedChange = { checkedBank = it })
                Text("Conferi o recebimento no extrato Nubank", modifier = Modifier.padding(top = 13.dp))
            }
            // Enabled only when the box is ticked, the ID is 16 to 80 ASCII letters or digits, and
            // no call is running. For example, a 15-character ID keeps the button disabled.
            Button(onClick = {
                scope.launch {
                    busy = true
                    message = ""
                    try {
                        // check throws IllegalStateException with this message when the server
                        // returns false; the catch below shows it, and the selection stays as it
                        // was.
                        check(api.nubankAdminApprove(order.orderId, transactionId)) { "Não foi possível liberar o plano." }
                        selected = null
                        checkedBank = false
                        // Reloads the list after approval so the new status appears. If this
                        // reload fails, the approval has already gone through, but the error
                        // message is shown instead of the success one.
                        orders = api.nubankAdminOrders()
                        onUpdated()
                        message = "Plano liberado com a conferência manual registrada."
                    } catch (error: Throwable) {
                        message = error.message ?: "Não foi possível liberar o plano."
                    } finally {
                        busy = false
                    }
                }
            }, enabled = checkedBank && transactionId.matches(Regex("[A-Za-z0-9]{16,80}")) && !busy, modifier = Modifier.fillMaxWidth()) { Text("Confirmar pagamento conferido") }
        }
    }
    if (message.isNotBlank()) Text(message, style = MaterialTheme.typography.bodySmall)
}
