/*
 * Renders a single Compose screen that signs in through LegacyValenzaApi and then lets the user
 * browse the returned clients and their installments without editing anything. All state lives in
 * remembered local variables. A null data value means signed out and shows the login form, while a
 * non-null value shows the client list. Setting selectedClientId switches to one client's
 * installments. Login, reload and logout each run as coroutines on the composition's scope and use
 * the loading flag to keep them from overlapping.
 */
package br.com.daltetro.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Button
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch

@Composable
fun LegacyValenzaNativeScreen(onExit: () -> Unit) {
    // Remembered so the same api object survives recomposition, and login, reload and logout all
    // go to that one instance.
    val api = remember { LegacyValenzaApi() }
    // Coroutines launched here are cancelled when the screen leaves composition.
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    var email by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    var loading by remember { mutableStateOf(false) }
    var data by remember { mutableStateOf<LegacyDashboardData?>(null) }
    var message by remember { mutableStateOf("") }
    var search by remember { mutableStateOf("") }
    var selectedClientId by remember { mutableStateOf<String?>(null) }

    // Clears any old error before the call. data is assigned only when login returns normally, so
    // a failure leaves the form visible with the error text. There is no loading guard here; the
    // Entrar button's enabled rule stops a second call while one is running.
    fun load() {
        loading = true
        message = ""
        scope.launch {
            try {
                data = api.login(email, password)
            } catch (error: Exception) {
                // Any exception gets the same generic message, so the cause is not shown.
                message = "Não foi possível consultar o crediário original agora."
            } finally {
                loading = false
            }
        }
    }

    // The loading check stops logout from starting while a login or reload is running.
    fun logout() {
        if (loading) return
        loading = true
        scope.launch {
            try {
                api.logout()
            } finally {
                data = null
                password = ""
                selectedClientId = null
                message = ""
                loading = false
            }
        }
    }

    Column(Modifier.fillMaxSize()) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                text = "Caderneta Fácil",
                modifier = Modifier.weight(1f),
                style = MaterialTheme.typography.titleLarge,
                fontWeight = FontWeight.Bold,
            )
            if (data == null) {
                TextButton(onClick = onExit) { Text("Voltar") }
            } else {
                // Refresh is ignored while another call is running. On failure, data keeps its
                // previous value and only the message changes; that message is shown above the
                // list by the non-null branch.
                TextButton(onClick = {
                    if (!loading) {
                        loading = true
                        scope.launch {
                            try {
                                data = api.reload()
                            } catch (error: Exception) {
                                message = "Não foi possível consultar o crediário original agora."
                            } finally {
                                loading = false
                            }
                        }
                    }
                }) { Text("Atualizar") }
                TextButton(onClick = { logout() }) { Text("Sair") }
            }
        }
        HorizontalDivider()
        if (data == null) {
            Column(
                modifier = Modifier.padding(20.dp),
                verticalArrangement = Arrangement.spacedBy(14.dp),
            ) {
                Text(
                    text = "Entrar no seu crediário",
                    style = MaterialTheme.typography.headlineSmall,
                    fontWeight = FontWeight.Bold,
                )
                Text(
                    text = "Use o mesmo e-mail e senha do Aurora Vendas. Você e Marina terão acesso aos registros que já possuem, sem copiar clientes para o APK.",
                )
                OutlinedTextField(
                    value = email,
                    onValueChange = { email = it.take(254) },
                    label = { Text("E-mail") },
                    modifier = Modifier.fillMaxWidth(),
                    singleLine = true,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email),
                )
                OutlinedTextField(
                    value = password,
                    onValueChange = { password = it.take(128) },
                    label = { Text("Senha") },
                    modifier = Modifier.fillMaxWidth(),
                    singleLine = true,
                    visualTransformation = PasswordVisualTransformation(),
                )
                Button(
                    onClick = ::load,
                    modifier = Modifier.fillMaxWidth(),
                    enabled = !loading && email.contains("@") && password.isNotBlank(),
                ) {
                    Text(if (loading) "Entrando..." else "Entrar")
                }
                if (message.isNotBlank()) {
                    Text(message, color = MaterialTheme.colorScheme.error)
                }
                Text(
                    text = "Os dados são consultados diretamente do crediário original, sem armazenamento no novo app. Esta integração é temporária e de leitura até a migração segura.",
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        } else {
            // This branch shows errors from a failed refresh, because load's error text appears
            // only in the signed-out form.
            if (message.isNotBlank()) Text(message, Modifier.padding(12.dp), style = MaterialTheme.typography.bodySmall)
            // Copied into a local val because a delegated var cannot be smart-cast, and the copy
            // can then be used as non-null.
            val selectedClient = selectedClientId
            if (selectedClient != null) {
                // data is non-null in this branch, but the delegated property still needs !! to
                // read it. If no client matches the id, the name falls back to a placeholder and
                // the phone to an empty string.
                val client = data!!.clients.firstOrNull { it.id == selectedClient }
                val installments = data!!.bills
                    .filter { it.clientId == selectedClient && data!!.activeSales.any { sale -> sale.id == it.saleId } }
                Column(Modifier.padding(16.dp)) {
                    TextButton(onClick = { selectedClientId = null }) { Text("← Voltar à lista") }
                    Text(client?.name ?: "Cliente", style = MaterialTheme.typography.headlineSmall)
                    Text(client?.phone.orEmpty(), style = MaterialTheme.typography.bodyMedium)
                    Spacer(Modifier.height(10.dp))
                    Text("Parcelas (somente leitura)", fontWeight = FontWeight.Bold)
                    LazyColumn(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                        // Keys are bill ids, which Compose requires to be unique within the list.
                        items(installments.size, key = { installments[it].id }) { RealClientViewItemContent(installments)(this, it) }
                    }
                }
            } else {
                // An empty search matches every client, because contains("") is true. Otherwise a
                // case-insensitive match on either the name or the phone keeps the client.
                val clients = data!!.clients.filter {
                    it.name.contains(search, ignoreCase = true) || it.phone.contains(search, ignoreCase = true)
                }
                Column(Modifier.padding(horizontal = 16.dp, vertical = 12.dp)) {
                    Text("Minha caderneta original", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.headlineSmall)
                    // These counts come from the full lists, so they do not change with the search
                    // filter.
                    Text("${data!!.clients.size} clientes • ${data!!.sales.size} vendas • ${data!!.bills.size} parcelas")
                    Spacer(Modifier.height(12.dp))
                    OutlinedTextField(
                        value = search,
                        onValueChange = { search = it },
                        label = { Text("Pesquisar cliente") },
                        leadingIcon = { Icon(Icons.Default.Search, contentDescription = null) },
                        modifier = Modifier.fillMaxWidth(),
                        singleLine = true,
                    )
                    Spacer(Modifier.height(8.dp))
                    LazyColumn(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                        // Keyed by client id, so ids must be unique. Tapping a row only sets
                        // selectedClientId, and the next recomposition switches to the detail
                        // view.
                        items(clients, key = { it.id }) { client ->
                            TextButton(onClick = { selectedClientId = client.id }) {
                                Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                                    Column(Modifier.weight(1f)) {
                                        Text(client.name)
                                        Text(client.phone, style = MaterialTheme.typography.bodySmall)
                                    }
                                    Text("›")
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
