package br.com.daltetro.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountBalanceWallet
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Book
import androidx.compose.material.icons.filled.Chat
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Logout
import androidx.compose.material.icons.filled.People
import androidx.compose.material.icons.filled.Receipt
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private val Primary = Color(0xFF00835F)
private val Dark = Color(0xFF173E33)
private val Light = Color(0xFFE7F4ED)
private val Soft = Color(0xFFF4F8F6)
private val Muted = Color(0xFF6D7D77)
private val Danger = Color(0xFFB23E46)
private val DateBR = DateTimeFormatter.ofPattern("dd/MM/yyyy")

// Shows a spinner while a saved session is restored, the sign-in form when signed out,
// and the tabbed dashboard once account data is available.
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun RealAccountScreen() {
    val context = LocalContext.current
    val api = remember { LegacyValenzaApi(context.applicationContext) }
    val scope = rememberCoroutineScope()
    var email by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    var data by remember { mutableStateOf<LegacyDashboardData?>(null) }
    var loading by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf("") }
    var tab by remember { mutableStateOf("Início") }
    var selectedClientId by remember { mutableStateOf<String?>(null) }
    var query by remember { mutableStateOf("") }
    var periodFilter by remember { mutableStateOf("Todos") }
    var logoutDialog by remember { mutableStateOf(false) }
    var restoringSession by remember { mutableStateOf(true) }

    // Keyed on the remembered api, so the restore runs once per screen instance. The finally block
    // clears the spinner even when the restore throws; otherwise the screen would stay on the
    // spinner.
    LaunchedEffect(api) {
        try {
            data = api.tryRestoreSession()
        } finally {
            restoringSession = false
        }
    }

    // While the saved session is being restored, only the spinner is composed, so no login form
    // flashes up before the restore finishes.
    if (restoringSession) {
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            CircularProgressIndicator(color = Primary)
        }
        return
    }

    // A null dashboard means signed out. The form returns early, so nothing below runs without
    // data.
    if (data == null) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalAlignment = Alignment.Start
        ) {
            Spacer(Modifier.height(36.dp))
            Row(verticalAlignment = Alignment.CenterVertically) {
                Surface(shape = RoundedCornerShape(17.dp), color = Primary) {
                    Icon(Icons.Default.Book, contentDescription = null, tint = Color.White, modifier = Modifier.padding(12.dp))
                }
                Spacer(Modifier.width(12.dp))
                Column {
                    Text("CADERNETA", color = Dark, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.headlineSmall)
                    Text("F Á C I L", color = Muted, style = MaterialTheme.typography.labelLarge)
                }
            }
            Spacer(Modifier.height(22.dp))
            Text("Entre na sua caderneta", color = Dark, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.headlineMedium)
            Text("Acesse seus clientes, vendas e cobranças com segurança. Seus registros aparecerão após entrar.", color = Muted)
            // Input is cut to 254 characters, so any longer pasted text is dropped without notice.
            OutlinedTextField(
                value = email,
                onValueChange = { email = it.take(254) },
                label = { Text("E-mail") },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email),
                singleLine = true,
                modifier = Modifier.fillMaxWidth()
            )
            // Input is cut to 128 characters. The password exists only in this composable state
            // and is cleared after login or logout.
            OutlinedTextField(
                value = password,
                onValueChange = { password = it.take(128) },
                label = { Text("Senha") },
                visualTransformation = PasswordVisualTransformation(),
                singleLine = true,
                modifier = Modifier.fillMaxWidth()
            )
            // The button stays disabled while a request is in flight, which stops duplicate
            // logins. It also needs an "@" in the e-mail and a non-blank password.
            Button(
                onClick = {
                    loading = true
                    error = ""
                    scope.launch {
                        // Any earlier session is cleared before the new login. A failed attempt
                        // therefore leaves no previous account signed in, and data is set back to
                        // null.
                        api.logout()
                        api.login(email, password).onSuccess { sessionData ->
                            data = sessionData
                            // On success the typed credentials are wiped from state, and the view
                            // goes back to the home tab with an empty search.
                            email = ""
                            password = ""
                            tab = "Início"
                            query = ""
                        }.onFailure { loginError ->
                            data = null
                            error = loginError.message ?: "Não foi possível entrar. Tente novamente."
                        }
                        // Reached after either branch, so the button is enabled again after both
                        // success and failure.
                        loading = false
                    }
                },
                enabled = !loading && email.contains("@") && password.isNotBlank(),
                modifier = Modifier.fillMaxWidth(),
                contentPadding = PaddingValues(15.dp)
            ) { Text(if (loading) "Entrando..." else "Entrar na minha conta") }
            if (error.isNotBlank()) Text(error, color = Danger, style = MaterialTheme.typography.bodyMedium)
            Text("Seus registros são consultados por uma conexão HTTPS autenticada. A senha não é salva no telefone.", color = Muted, style = MaterialTheme.typography.bodySmall)
            Spacer(Modifier.weight(1f))
            Text("Cadastro de novas contas e login Google serão liberados somente após a autenticação independente estar validada.", color = Muted, style = MaterialTheme.typography.bodySmall)
        }
        return
    }

    // Not null here, because the null case returned above.
    val dashboard = data!!
    // Keyed on the dashboard object, so these are recomputed only when a login or refresh delivers
    // new data.
    val metrics = remember(dashboard) { RealLedger.metrics(dashboard) }
    val bills = remember(dashboard) { RealLedger.openBills(dashboard) }
    // Null when the selected id is not among the current clients, for example after a refresh
    // removes it. The content then falls through to the tab views.
    val selectedClient = remember(dashboard, selectedClientId) { dashboard.clients.firstOrNull { it.id == selectedClientId } }

    Scaffold(
        topBar = {
            CenterAlignedTopAppBar(
                navigationIcon = {
                    if (selectedClientId != null) {
                        IconButton(onClick = { selectedClientId = null }) {
                            Icon(Icons.Default.ArrowBack, contentDescription = "Voltar")
                        }
                    } else {
                        // Refresh is offered only when no client is open, and it is disabled while
                        // any request is loading.
                        IconButton(
                            onClick = {
                                refresh(
                                    scope = scope,
                                    api = api,
                                    loading = { loading = it },
                                    data = { data = it },
                                    error = { error = it }
                                )
                            },
                            enabled = !loading
                        ) {
                            Icon(Icons.Default.Refresh, contentDescription = "Atualizar")
                        }
                    }
                },
                title = {
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        Text(selectedClientId?.let { "Conta" } ?: "CADERNETA F", fontWeight = FontWeight.ExtraBold, color = Dark)
                        val emailOpt = data?.session?.email
                        if (selectedClientId == null && emailOpt != null) {
                            Text(emailOpt, color = Muted, style = MaterialTheme.typography.labelSmall)
                        }
                    }
                },
                actions = {
                    IconButton(onClick = { logoutDialog = true }) {
                        Icon(Icons.Default.Logout, contentDescription = "Sair")
                    }
                },
                colors = TopAppBarDefaults.centerAlignedTopAppBarColors(containerColor = Color.White)
            )
        },
        bottomBar = {
            NavigationBar(containerColor = Color.White) {
                // The first element of each triple is the key matched by the when below and stored
                // in tab. Renaming it without updating the when sends that tab to HomeTab.
                listOf(
                    Triple("Início", Icons.Default.Home, "Resumo"),
                    Triple("Clientes", Icons.Default.People, "Clientes"),
                    Triple("Vendas", Icons.Default.ShoppingCart, "Vendas"),
                    Triple("Cobrar", Icons.Default.Chat, "Cobrar"),
                    Triple("Custos", Icons.Default.Receipt, "Custos"),
                    Triple("Caixa", Icons.Default.AccountBalanceWallet, "Caixa")
                ).forEach { (value, icon, label) ->
                    NavigationBarItem(
                        selected = tab == value && selectedClientId == null,
                        onClick = {
                            tab = value
                            selectedClientId = null
                            query = ""
                        },
                        icon = { Icon(icon, contentDescription = label) },
                        label = { Text(value) },
                        alwaysShowLabel = true
                    )
                }
            }
        },
        containerColor = Soft
    ) { padding ->
        if (selectedClient != null) {
            // The client detail replaces every tab while a client is selected.
            ClientDetail(client = selectedClient, data = dashboard, openBills = bills, modifier = Modifier.padding(padding))
            return@Scaffold
        }
        // Each branch returns so that HomeTab is not composed under it. "Início" and any unknown
        // tab value fall through to HomeTab.
        when (tab) {
            "Clientes" -> {
                ClientsTab(
                    data = dashboard,
                    query = query,
                    filter = periodFilter,
                    onQuery = { query = it },
                    onFilter = { periodFilter = it },
                    onClient = { selectedClientId = it },
                    modifier = Modifier.padding(padding)
                )
                return@Scaffold
            }
            "Vendas" -> {
                SalesTab(
                    data = dashboard,
                    query = query,
                    onQuery = { query = it },
                    modifier = Modifier.padding(padding)
                )
                return@Scaffold
            }
            "Cobrar" -> {
                CollectTab(
                    openBills = bills,
                    modifier = Modifier.padding(padding)
                )
                return@Scaffold
            }
            "Custos" -> {
                CostsTab(
                    data = dashboard,
                    modifier = Modifier.padding(padding)
                )
                return@Scaffold
            }
            "Caixa" -> {
                CashTab(
                    data = dashboard,
                    openBills = bills,
                    metrics = metrics,
                    modifier = Modifier.padding(padding)
                )
                return@Scaffold
            }
        }
        HomeTab(data = dashboard, modifier = Modifier.padding(padding))
    }

    // Confirming logs out first and then resets every piece of session and navigation state. The
    // dialog closes only after that, so it stays up while logout runs.
    if (logoutDialog) {
        AlertDialog(
            onDismissRequest = { logoutDialog = false },
            title = { Text("Sair da conta?") },
            text = { Text("Seus registros continuam salvos com segurança. Você poderá entrar novamente a qualquer momento.") },
            confirmButton = {
                TextButton(
                    onClick = {
                        scope.launch {
                            // The loading flag disables the refresh and login buttons while logout
                            // runs.
                            loading = true
                            api.logout()
                            data = null
                            email = ""
                            password = ""
                            error = ""
                            selectedClientId = null
                            tab = "Início"
                            query = ""
                            loading = false
                            logoutDialog = false
                        }
                    }
                ) { Text("Sair") }
            },
            dismissButton = { TextButton(onClick = { logoutDialog = false }) { Text("Cancelar") } }
        )
    }
}

@Composable
private fun HomeTab(data: LegacyDashboardData, modifier: Modifier = Modifier) {
    Column(
        modifier = modifier
            .fillMaxSize()
            .padding(18.dp)
            .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        Text("Olá! Aqui está o resumo do seu negócio.", color = Muted)
        RealMetricGrid(RealLedger.sales(data), RealLedger.receivedCash(data), RealLedger.totalToCollect(data), RealLedger.marginEstimate(data))
        Text("Primeiros registros", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
        if (data.clients.isEmpty()) {
            EmptyState("Seus clientes aparecerão aqui", "Abra a aba Clientes e cadastre cliente, produto e caderneta para preencher esta área.", Icons.Default.People)
        } else {
            // Shows at most the first six clients. The rows get an empty click handler, so they
            // cannot be opened from here.
            data.clients.take(6).forEach { ClientRow(it, false) {} }
        }
        if (data.bills.isNotEmpty()) {
            Column {
                Text("Últimas movimentações", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
                RecentBills(data)
            }
        }
    }
}

/**
 * Shared refresh routine. State is written through callbacks, so it holds no state of its own. On
 * failure the existing dashboard stays in place and only the error text is set. The loading flag
 * is cleared after either outcome.
 */
private fun refresh(
    scope: CoroutineScope,
    api: LegacyValenzaApi,
    loading: (Boolean) -> Unit,
    data: (LegacyDashboardData) -> Unit,
    error: (String) -> Unit
) {
    scope.launch {
        loading(true)
        // The earlier error is cleared first, so a success leaves no stale message behind.
        error("")
        api.refresh().onSuccess(data)
            .onFailure { error(it.message ?: "Não foi possível atualizar agora.") }
        loading(false)
    }
}
