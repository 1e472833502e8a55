/*
 * Renders the signed-in ledger for one account. On entry it restores a saved session, then shows
 * the sign-in form or a tabbed dashboard built from a single LegacyDashboardData snapshot. All
 * screen state lives in remembered MutableState holders created in RealAccountScreen. Some are
 * passed whole to RealAccountContent, which reads the current tab and selection to pick the tab
 * composable. Login, refresh and logout run on the composition's coroutine scope and write back
 * into those holders. The MutableState-based helpers and openWhatsApp give other callers the same
 * refresh, logout, login and charge-message flows.
 */
package br.com.daltetro.app

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountBalanceWallet
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Book
import androidx.compose.material.icons.filled.Chat
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.KeyboardArrowLeft
import androidx.compose.material.icons.filled.Logout
import androidx.compose.material.icons.filled.People
import androidx.compose.material.icons.filled.Phone
import androidx.compose.material.icons.filled.Receipt
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.AssistChip
import androidx.compose.material3.Button
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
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
import androidx.compose.ui.unit.sp
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Colours declared internal can be reused by other files in the module; the private ones are
 * visible only inside this file.
 */
internal val Primary = Color(0xFF00835F)
internal val Dark = Color(0xFF173E33)
private val Light = Color(0xFFE7F4ED)
private val Soft = Color(0xFFF4F8F6)
internal val Muted = Color(0xFF6D7D77)
internal val Danger = Color(0xFFB23E46)
/**
 * Shared formatter used by formatDate to turn ISO dates into day/month/year text;
 * DateTimeFormatter instances are immutable, so one instance serves every call.
 */
private val DateBR = DateTimeFormatter.ofPattern("dd/MM/yyyy")

// Shows a spinner while a saved session is restored, the sign-in form when signed out,
// and the tabbed dashboard once account data is available.
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun RealAccountScreen() {
    val context = LocalContext.current
    // Built once per composition from the application context, so the API object does not keep a
    // reference to the hosting Activity.
    val api = remember { LegacyValenzaApi(context.applicationContext) }
    val scope = rememberCoroutineScope()
    var email by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    var data by remember { mutableStateOf<LegacyDashboardData?>(null) }
    // The holder object is kept, and not only the delegated var, because RealAccountContent
    // receives the holders themselves; the var on the next line reads and writes that same object,
    // and the same pattern repeats for the states below.
    val loadingState = remember { mutableStateOf(false) }
    var loading by loadingState
    val errorState = remember { mutableStateOf("") }
    var error by errorState
    val tabState = remember { mutableStateOf("Início") }
    var tab by tabState
    val selectedClientIdState = remember { mutableStateOf<String?>(null) }
    var selectedClientId by selectedClientIdState
    val queryState = remember { mutableStateOf("") }
    var query by queryState
    val periodFilterState = remember { mutableStateOf("Todos") }
    var periodFilter by periodFilterState
    val logoutDialogState = remember { mutableStateOf(false) }
    var logoutDialog by logoutDialogState
    // Starts true so the first frame shows the spinner instead of briefly drawing the sign-in form
    // before the stored session has been checked.
    var restoringSession by remember { mutableStateOf(true) }

    // Keyed on the remembered api, so the effect runs once while this screen stays in the
    // composition. The finally block clears the flag whether tryRestoreSession returns or throws;
    // the exception itself is not caught here.
    LaunchedEffect(api) {
        try {
            // A null result means no usable session, which leads to the sign-in branch below.
            data = api.tryRestoreSession()
        } finally {
            restoringSession = false
        }
    }

    if (restoringSession) {
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            CircularProgressIndicator(color = Primary)
        }
        // The early return skips the rest of the function, so nothing below is composed while the
        // session is being restored.
        return
    }

    // Signed-out branch: it returns before the dashboard code, which lets that code treat data as
    // non-null.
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
            // The email is clipped to 254 characters and the password to 128, so longer pasted
            // text is cut silently.
            OutlinedTextField(
                value = email,
                onValueChange = { email = it.take(254) },
                label = { Text("E-mail") },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email),
                singleLine = true,
                modifier = Modifier.fillMaxWidth()
            )
            OutlinedTextField(
                value = password,
                onValueChange = { password = it.take(128) },
                label = { Text("Senha") },
                visualTransformation = PasswordVisualTransformation(),
                singleLine = true,
                modifier = Modifier.fillMaxWidth()
            )
            // The coroutine does the login; loading disables the button until it ends, and
            // clearing error first hides a stale message during the new attempt.
            Button(
                onClick = {
                    loading = true
                    error = ""
                    scope.launch {
                        // Any earlier session is ended before the new credentials are tried.
                        api.logout()
                        // runCatching sends any exception from login to onFailure. On success the
                        // form is cleared and the home tab is shown with an empty search. On
                        // failure data stays null and the exception message is shown, or the fixed
                        // text when the message is null.
                        runCatching { api.login(email, password) }.onSuccess { sessionData ->
                            data = sessionData
                            email = ""
                            password = ""
                            tab = "Início"
                            query = ""
                        }.onFailure { loginError ->
                            data = null
                            error = loginError.message ?: "Não foi possível entrar. Tente novamente."
                        }
                        // Runs after either branch, so the button comes back after both success
                        // and failure.
                        loading = false
                    }
                },
                enabled = !loading && email.contains("@") && password.isNotBlank(),
                modifier = Modifier.fillMaxWidth(),
                contentPadding = PaddingValues(15.dp)
            ) { Text(if (loading) "Entrando..." else "Entrar na minha conta") }
            // The error text takes space only when it holds a non-blank message.
            if (error.isNotBlank()) Text(error, color = Danger, style = MaterialTheme.typography.bodyMedium)
            Text("Seus registros são consultados por uma conexão HTTPS autenticada. A senha não é salva no telefone.", color = Muted, style = MaterialTheme.typography.bodySmall)
            // The weighted spacer takes the leftover height, which pushes the last notice to the
            // bottom of the column.
            Spacer(Modifier.weight(1f))
            Text("Cadastro de novas contas e login Google serão liberados somente após a autenticação independente estar validada.", color = Muted, style = MaterialTheme.typography.bodySmall)
        }
        return
    }

    // data cannot be null here because the null case returned above. The local copy keeps the rest
    // of this composition on one snapshot.
    val dashboard = data!!
    // Metrics and open bills are recomputed only when a new dashboard object arrives, such as
    // after login or refresh, not on every recomposition.
    val metrics = remember(dashboard) { RealLedger.metrics(dashboard) }
    val bills = remember(dashboard) { RealLedger.openBills(dashboard) }
    // The client is looked up by id on each change of either key. If the stored id is not in the
    // current client list, the result is null and the content falls back to the tab view.
    val selectedClient = remember(dashboard, selectedClientId) { dashboard.clients.firstOrNull { it.id == selectedClientId } }

    // In the bottom bar, tapping a tab sets tab, clears the selected client and clears the search
    // query. An item shows as selected only while no client is open. The third value of each
    // triple is used only as the icon's content description.
    Scaffold(
        topBar = {
            CenterAlignedTopAppBar(
                navigationIcon = {
                    if (selectedClientId != null) {
                        // Clearing the id is enough to leave the client view; RealAccountContent
                        // then falls back to the current tab.
                        IconButton(onClick = { selectedClientId = null }) {
                            Icon(Icons.Default.ArrowBack, contentDescription = "Voltar")
                        }
                    } else {
                        // The named lambda arguments pick the callback-based refresh overload;
                        // enabled = !loading keeps a second reload from starting while one is
                        // running.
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
                        // The title switches to "Conta" whenever a client id is set, even before
                        // the lookup above finds that client.
                        Text(selectedClientId?.let { "Conta" } ?: "CADERNETA F", fontWeight = FontWeight.ExtraBold, color = Dark)
                        // Reads the state itself rather than dashboard; the subtitle appears only
                        // with no client open and a non-null session email.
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
                // The first element of each triple is the key matched by RealAccountContent's when
                // and stored in tab. Renaming it without updating the when sends that tab to RealCash.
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
        RealAccountContent(selectedClient, dashboard, bills, metrics, errorState, loadingState, tabState, queryState, selectedClientIdState, periodFilterState, logoutDialogState, padding)
    }

    // The dialog is opened either from the top bar action or from RealCash's exit button, which
    // sets the same state through logoutDialogState.
    if (logoutDialog) {
        AlertDialog(
            onDismissRequest = { logoutDialog = false },
            title = { Text("Sair da conta?") },
            text = { Text("Seus registros continuam salvos com segurança. Você poderá entrar novamente a qualquer momento.") },
            confirmButton = {
                TextButton(
                    onClick = {
                        scope.launch {
                            // Steps run in order inside one coroutine: the remote logout finishes
                            // before local state is cleared.
                            loading = true
                            api.logout()
                            // Setting data to null sends the screen back to the sign-in form on
                            // the next recomposition. Tab, query and selection are reset so the
                            // next login starts on the home tab.
                            data = null
                            email = ""
                            password = ""
                            error = ""
                            selectedClientId = null
                            tab = "Início"
                            query = ""
                            loading = false
                            // The dialog closes only after the logout sequence reaches this line.
                            logoutDialog = false
                        }
                    }
                ) { Text("Sair") }
            },
            dismissButton = { TextButton(onClick = { logoutDialog = false }) { Text("Cancelar") } }
        )
    }
}

/**
 * Callback-based reload used by the top bar. It turns loading on and clears the error, then awaits
 * api.reload(). A success hands the new dashboard to the data callback. A failure sets the error
 * text and leaves the previous dashboard in place. loading is switched off after either outcome.
 * It has no busy check of its own; callers gate it with enabled.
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
        error("")
        // onSuccess receives the data callback itself, so the reloaded dashboard replaces the old
        // one only when reload returns normally.
        runCatching { api.reload() }.onSuccess(data)
            .onFailure { error(it.message ?: "Não foi possível atualizar agora.") }
        loading(false)
    }
}

/**
 * Thin accessors over MutableState.value. Each pair only reads or writes the holder it is given;
 * the name records which screen state the holder is meant to be, and the flag pair works for any
 * Boolean holder.
 */
fun readEmail(s: MutableState<String>) = s.value
fun readPassword(s: MutableState<String>) = s.value
private fun setEmail(s: MutableState<String>, v: String) { s.value = v }
private fun setPassword(s: MutableState<String>, v: String) { s.value = v }
private fun readSignedIn(s: MutableState<LegacyDashboardData?>) = s.value
private fun setSignedIn(s: MutableState<LegacyDashboardData?>, v: LegacyDashboardData?) { s.value = v }
private fun readBusy(s: MutableState<Boolean>) = s.value
fun setBusy(s: MutableState<Boolean>, v: Boolean) { s.value = v }
private fun readError(s: MutableState<String>) = s.value
private fun setError(s: MutableState<String>, v: String) { s.value = v }
private fun readTab(s: MutableState<String>) = s.value
private fun setTab(s: MutableState<String>, v: String) { s.value = v }
private fun readSelectedClient(s: MutableState<String?>) = s.value
private fun setSelectedClient(s: MutableState<String?>, v: String?) { s.value = v }
private fun readQuery(s: MutableState<String>) = s.value
private fun setQuery(s: MutableState<String>, v: String) { s.value = v }
private fun readCollectionFilter(s: MutableState<String>) = s.value
private fun setCollectionFilter(s: MutableState<String>, v: String) { s.value = v }
private fun readShowLogout(s: MutableState<Boolean>) = s.value
private fun setShowLogout(s: MutableState<Boolean>, v: Boolean) { s.value = v }
private fun readFlag(s: MutableState<Boolean>) = s.value
private fun setFlag(s: MutableState<Boolean>, v: Boolean) { s.value = v }

/**
 * Holder-based reload. It returns at once if busy is already set, so repeated taps start at most
 * one reload. busy is always cleared in finally.
 */
private fun refresh(
    scope: CoroutineScope,
    busy: MutableState<Boolean>,
    api: LegacyValenzaApi,
    signedIn: MutableState<LegacyDashboardData?>,
    error: MutableState<String>,
) {
    if (readBusy(busy)) return
    setBusy(busy, true)
    scope.launch {
        try {
            // signedIn is replaced only if reload returns, and the error is cleared only after
            // that succeeds. A thrown exception skips both lines and lands in the catch below.
            setSignedIn(signedIn, api.reload())
            setError(error, "")
        } catch (e: Exception) {
            // Mostramos a falha e preservamos a ultima conta conhecida.
            setError(error, e.message ?: "Falha de conexão. Seus dados não foram apagados.")
        } finally {
            setBusy(busy, false)
        }
    }
}

/**
 * Holder-based logout. The finally block resets every piece of visual account state even if
 * api.logout throws; that exception is not caught here. It also closes the logout dialog and
 * clears busy.
 */
private fun logout(
    scope: CoroutineScope,
    busy: MutableState<Boolean>,
    api: LegacyValenzaApi,
    signedIn: MutableState<LegacyDashboardData?>,
    email: MutableState<String>,
    password: MutableState<String>,
    error: MutableState<String>,
    selectedClient: MutableState<String?>,
    query: MutableState<String>,
    tab: MutableState<String>,
    showLogout: MutableState<Boolean>,
) {
    // While another operation holds busy, this call does nothing, so the dialog stays open and no
    // state is cleared.
    if (readBusy(busy)) return
    setBusy(busy, true)
    scope.launch {
        try {
            api.logout()
        } finally {
            // Limpa explicitamente a sessão visual da conta depois de sair.
            setSignedIn(signedIn, null); setEmail(email, ""); setPassword(password, "")
            setError(error, ""); setSelectedClient(selectedClient, null); setQuery(query, "")
            setTab(tab, "Início"); setShowLogout(showLogout, false); setBusy(busy, false)
        }
    }
}

/**
 * Holder-based login start. It sets busy and clears the error synchronously, so the UI reacts
 * before the coroutine runs. It has no busy guard, unlike refresh and logout.
 */
private fun startLogin(
    scope: CoroutineScope,
    busy: MutableState<Boolean>,
    error: MutableState<String>,
    api: LegacyValenzaApi,
    email: MutableState<String>,
    password: MutableState<String>,
    signedIn: MutableState<LegacyDashboardData?>,
    query: MutableState<String>,
    tab: MutableState<String>,
) {
    // Marca a tela como ocupada, limpa o erro e inicia o login em segundo plano.
    setBusy(busy, true)
    setError(error, "")
    scope.launch {
        // busy is handed to realAccountScreenLogin along with the other holders; this function
        // never clears it itself.
        realAccountScreenLogin(api, email, password, signedIn, tab, query, error, busy)
    }
}

/**
 * Header row with an optional back arrow, the title, a subtitle that depends on whether a client
 * is selected, and refresh and add buttons. Both buttons are disabled while loading is set.
 */
@Composable
private fun AccountHeader(
    scope: CoroutineScope,
    api: LegacyValenzaApi,
    selectedClient: MutableState<String?>,
    loading: MutableState<Boolean>,
    data: MutableState<LegacyDashboardData?>,
    info: MutableState<String>,
    addDialogOpen: MutableState<Boolean>,
) {
    Column {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 10.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Back button, shown only while a client is selected
            if (selectedClient.value != null) {
                // Clearing the holder returns the caller's view from the client detail to its
                // list.
                IconButton(onClick = { selectedClient.value = null }) { Icon(Icons.Default.KeyboardArrowLeft, contentDescription = "Voltar") }
            }
            Column(Modifier.weight(1f)) {
                Text("CADERNETA FÁCIL", color = Dark, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
                Text(
                    if (selectedClient.value == null) "Minha caderneta" else "Detalhes do cliente",
                    color = Muted,
                    style = MaterialTheme.typography.labelMedium
                )
            }
            // The positional arguments match the holder-based refresh overload, so info receives
            // any reload error message, and the busy guard applies.
            IconButton(onClick = { refresh(scope, loading, api, data, info) }, enabled = !loading.value) {
                Icon(Icons.Default.Refresh, contentDescription = "Atualizar")
            }
            // The add button only sets addDialogOpen to true; showing a dialog for that flag is
            // left to whoever owns the holder.
            IconButton(onClick = { addDialogOpen.value = true }, enabled = !loading.value) {
                Icon(
                    Icons.Default.Add,
                    contentDescription = "Novo cliente"
                )
            }
        }
        HorizontalDivider(color = Color(0xFFDCE5E0))
    }
}

/**
 * Stores the search text, closes any open client and sets the filter to "". Because "" is none of
 * the collection chip values, RealCollections falls into its else branch, lists every bill and
 * shows no chip as selected.
 */
private fun applySearch(
    query: String,
    searchText: MutableState<String>,
    selectedClient: MutableState<String?>,
    filter: MutableState<String>,
) {
    searchText.value = query
    selectedClient.value = null
    filter.value = ""
}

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
 * Home tab: one lazy item holds the title, the four figures, the client chip and the notices. A
 * second item is added only when there are no open bills.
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
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            // Only Saldo and Vencido can switch to the danger colour, when the amount is positive.
            // Hoje/semana and Recebido always use Dark.
            Figure("Saldo", Money.format(metrics.totalDueCents), Modifier.weight(1f), metrics.totalDueCents > 0)
            Figure("Vencido", Money.format(metrics.overdueCents), Modifier.weight(1f), metrics.overdueCents > 0)
        }
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            Figure("Hoje/semana", Money.format(metrics.dueTodayCents), Modifier.weight(1f))
            Figure("Recebido", Money.format(metrics.receivedCents), Modifier.weight(1f))
        }
        // Tapping the chip calls onClients, which RealAccountContent wires to switch the tab to
        // "Clientes".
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
        // When bills is not empty, no further item is added; the open bills are not listed on this
        // tab.
        if (bills.isEmpty()) {
            item { Text("Sem recebiveis no cache para este usuario.", color = Muted) }
        }
    }
}

// Section title with an optional subtitle below it.
@Composable
private fun RealTitle(title: String, subtitle: String) = Column {
    // A blank or all-space subtitle draws no second line.
    Text(title, color = Dark, style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.ExtraBold)
    if (subtitle.isNotBlank()) Text(subtitle, color = Muted, style = MaterialTheme.typography.bodyMedium)
}

// Composables that draw the searchable client list and the detail view of one client.
@Composable
private fun RealClients(data: LegacyDashboardData, query: String, onSearch: (String) -> Unit, onOpen: (String) -> Unit) {
    // Matches name or phone case-insensitively as a substring. An empty query matches every
    // client, since every string contains "", and "ana" matches "Mariana".
    val clients = data.clients.filter { it.name.contains(query, ignoreCase = true) || it.phone.contains(query, ignoreCase = true) }
    LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        item { RealTitle("Clientes", "") }
        item { OutlinedTextField(value = query, onValueChange = onSearch, modifier = Modifier.fillMaxWidth(), label = { Text("Buscar cliente") }, leadingIcon = { Icon(Icons.Filled.Search, null) }, singleLine = true) }
        // Shows the match count against the full total, for example "3 de 10 cliente(s)".
        item { Text("${clients.size} de ${data.clients.size} cliente(s)", color = Muted) }
        // Client ids used as keys must be unique, since LazyColumn rejects duplicate keys.
        items(clients.size, key = { clients[it].id }) { RealClientsItemContent(clients, onOpen, data)(this, it) }
    }
}

@Composable
private fun RealClientView(client: LegacyClient, data: LegacyDashboardData, bills: List<LegacyBill>) {
    val context = LocalContext.current
    // clientBills comes from the open-bill list computed by RealLedger.openBills. Its sum drives
    // the balance line and whether the WhatsApp button appears.
    val clientBills = bills.filter { it.clientId == client.id }
    // Lists only the client's bills in data.bills whose saleId belongs to an active sale, so this
    // list holds the open bills behind the balance above; paid ones are left out.
    val activeBills = data.bills.filter { it.clientId == client.id && it.remaining > 0 && data.activeSales.any { sale -> sale.id == it.saleId } }
    LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        item {
            RealCard(modifier = Modifier.fillMaxWidth()) {
                Text(client.name, color = Dark, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.headlineSmall)
                if (client.phone.isNotBlank()) Text(client.phone, color = Muted)
                // sumOf over an empty list gives zero, so a client with no open bills shows a zero
                // balance.
                Text("Saldo aberto: ${Money.format(clientBills.sumOf { it.remaining })}", color = Primary, fontWeight = FontWeight.Bold)
                if (clientBills.isNotEmpty()) {
                    // openWhatsApp returns a lambda, so this call only builds the click handler.
                    // The message is assembled and the intent started when the button is tapped.
                    Button(onClick = openWhatsApp(context, client, clientBills, data.pixKey), modifier = Modifier.fillMaxWidth()) {
                        Icon(Icons.Filled.Phone, null)
                        Text(" Enviar cobrança via WhatsApp")
                    }
                }
            }
        }
        item { RealTitle("Fiados e cobranças", "") }
        // The placeholder keeps the section from looking empty when the client has no active open
        // bills.
        if (activeBills.isEmpty()) { item { RealCard(modifier = Modifier.fillMaxWidth()) { Text("Nenhum fiado aberto.", color = Muted) } } }
        // Bill ids serve as lazy keys, so they must be unique within the filtered list.
        items(activeBills.size, key = { activeBills[it].id }) { RealClientViewItemContent(activeBills)(this, it) }
    }
}

@Composable
private fun RealSales(data: LegacyDashboardData) {
    // Only data.activeSales is listed on this tab.
    val rows = data.activeSales
    LazyColumn(
        Modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        item {
            Row(Modifier.fillMaxWidth(), Arrangement.SpaceBetween, Alignment.CenterVertically) {
                Column(Modifier.weight(1f)) {
                    Text(
                        "Vendas",
                        style = MaterialTheme.typography.headlineSmall,
                        fontWeight = FontWeight.ExtraBold
                    )
                    Text(
                        "Lista simples. Nenhuma venda apagada.",
                        style = MaterialTheme.typography.bodyMedium,
                        color = Muted
                    )
                }
            }
        }
        item {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                FilterChip(selected = true, onClick = {}, label = { Text("Ativas") })
                FilterChip(selected = false, onClick = {}, label = { Text("Removidas") })
            }
        }
        if (rows.isEmpty()) item { Text("Nenhuma venda ativa encontrada.", color = Muted) }
        // The list overload of items is keyed by sale id, so each id must be unique among active
        // sales.
        items(rows, key = { it.id }) { s -> RealSaleRow(s, data) }
    }
}

// One active sale: description, client and total.
@Composable
private fun RealSaleRow(sale: LegacySale, data: LegacyDashboardData) {
    // The client is found by a linear scan per row. A sale whose clientId matches no client gives
    // null, and orEmpty turns that into a blank line.
    RealCard(Modifier.fillMaxWidth()) {
        Text(sale.description, color = Dark, fontWeight = FontWeight.Bold)
        Text(data.clients.firstOrNull { it.id == sale.clientId }?.name.orEmpty(), color = Muted)
        Text(Money.format(sale.total), color = Primary, fontWeight = FontWeight.Bold)
    }
}

@Composable
private fun RealCollections(bills: List<LegacyBill>, data: LegacyDashboardData, filter: String, onFilter: (String) -> Unit) {
    val context = LocalContext.current
    // LocalDate.toString yields the ISO year-month-day form, which matches the format of the due
    // strings compared below.
    val today = LocalDate.now().toString()
    // Due dates are ISO strings, so string order matches date order
    val filtered = bills.filter {
        when (filter) {
            "Vencidos" -> it.due < today
            "Hoje" -> it.due == today
            else -> true
        }
    }
    LazyColumn(
        Modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        item {
            Text(
                "Cobranças",
                style = MaterialTheme.typography.headlineSmall,
                fontWeight = FontWeight.ExtraBold
            )
        }
        item {
            Text(
                "Parcelas em aberto por vencimento.",
                style = MaterialTheme.typography.bodyMedium,
                color = Muted
            )
        }
        item {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // A chip is selected when its text equals the current filter; tapping it passes
                // that text to onFilter, which stores it.
                listOf("Todos", "Vencidos", "Hoje").forEach { v ->
                    FilterChip(
                        selected = filter == v,
                        onClick = { onFilter(v) },
                        label = { Text(v) })
                }
            }
        }
        // The count reflects the filtered list, not all open bills.
        item { Text("${filtered.size} parcela(s) no filtro", color = Muted) }
        if (filtered.isEmpty()) item { Text("Nenhuma parcela encontrada.", color = Muted) }
        // Lazy keys are bill ids, so duplicates within the filtered list are not allowed.
        items(filtered.size, key = { filtered[it].id }) { RealCollectionItemContent(filtered, data, context)(this, it) }
    }
}

@Composable
private fun RealCosts(data: LegacyDashboardData) {
    // A HashSet gives constant-time membership checks for the filter on the next line.
    val activeSalesIds = data.activeSales.mapTo(HashSet()) { it.id }
    // Costs attached to sales that are not active are left out of every figure on this tab.
    val registeredCosts = data.costs.filter { it.saleId in activeSalesIds }
    // If two costs share a saleId, associateBy keeps the last one. The items call below also uses
    // saleId as a key, so each saleId must appear only once there.
    val costBySaleId = registeredCosts.associateBy { it.saleId }
    // Active sales with no cost recorded, or with a zero total
    val salesWithoutCost = data.activeSales.count { (costBySaleId[it.id]?.total ?: 0L) <= 0L }
    // Only cash entries that are not voided and whose kind is exactly "Gasto" count as standalone
    // expenses; the comparison is case-sensitive.
    val expenses = data.cashEntries.filter { !it.voided && it.kind == "Gasto" }
    LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        item {
            Text(
                "Custos são declarados por venda. Esta tela não inventa custos nem calcula lucro operacional sem fonte confiável.",
                color = Muted,
                fontWeight = FontWeight.SemiBold,
            )
        }
        // Both sums are zero when their lists are empty.
        item { Figure("Custos informados nas vendas", Money.format(registeredCosts.sumOf { it.total }), Modifier.fillMaxWidth()) }
        item { Figure("Despesas avulsas registradas", Money.format(expenses.sumOf { it.amount }), Modifier.fillMaxWidth()) }
        // The warning card is added only when at least one active sale lacks a positive cost.
        if (salesWithoutCost > 0) item {
            RealCard(Modifier.fillMaxWidth()) {
                Text("$salesWithoutCost venda(s) sem custo registrado", color = Danger, fontWeight = FontWeight.Bold)
                Text("Não calculamos lucro sem custos confiáveis.", color = Muted)
            }
        }
        item { Text("Custos registrados", color = Dark, fontWeight = FontWeight.Bold) }
        if (registeredCosts.isEmpty()) item { Text("Nenhum custo foi registrado.", color = Muted) }
        items(registeredCosts.size, key = { registeredCosts[it].saleId }) { RealCostItemContent(registeredCosts, data)(this, it) }
        if (expenses.isNotEmpty()) item { Text("Despesas avulsas", color = Dark, fontWeight = FontWeight.Bold) }
        // Expense entries are keyed by their own ids, separate from the saleId keys used above.
        items(expenses, key = { it.id }) { entry ->
            RealCard(Modifier.fillMaxWidth()) { RealCostEntryCard(entry)(this) }
        }
    }
}

@Composable
private fun RealCash(data: LegacyDashboardData, metrics: RealLedgerMetrics, onExit: () -> Unit) {
    // Sums the totals of every active sale, whether paid or not.
    val total = data.activeSales.sumOf { it.total }
    LazyColumn(
        Modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        item { RealTitle("TOTAIS", "") }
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
        // Here the overdue figure is always drawn in the danger colour, even at zero, unlike the
        // home tab where it turns red only when positive.
        item { Figure("Em atraso", Money.format(metrics.overdueCents), modifier = Modifier.fillMaxWidth(), true) }
        item {
            RealCard(Modifier.fillMaxWidth()) {
                Text("Sua conta", color = Dark, fontWeight = FontWeight.Bold)
                Text(
                    "Os saldos acima são consultados diretamente da sua conta autenticada e atualizados pelo servidor.",
                    color = Muted
                )
                // onExit opens the logout confirmation dialog; it does not sign out directly.
                OutlinedButton(onClick = onExit) { Text("Sair da conta") }
            }
        }
    }
}

/**
 * Parses an ISO date and reformats it with DateBR. Any text that fails to parse, such as "abc", is
 * returned unchanged instead of throwing.
 */
internal fun formatDate(text: String): String = runCatching { LocalDate.parse(text).format(DateBR) }.getOrDefault(text)

// Builds the charge message for the pending bills; opens WhatsApp when the phone is usable,
// otherwise falls back to the system share sheet.
internal fun openWhatsApp(context: Context, client: LegacyClient, bills: List<LegacyBill>, pix: String): () -> Unit = {
    val pendentes = bills.filter { it.remaining > 0 }.sortedBy { it.due }
    val resumo = buildString {
        // Pending bills are sorted by due text, and at most eight are listed, each with its
        // description cut to 50 characters.
        pendentes.take(8).forEach { appendLine("• ${it.description.take(50)} (parcela ${it.number}, ${formatDate(it.due)}): *${Money.format(it.remaining)}*") }
        // Worked case: with 11 pending bills, eight lines are listed and then "Outras 3 parcela(s)
        // pendentes.".
        if (pendentes.size > 8) appendLine("• Outras ${pendentes.size - 8} parcela(s) pendentes.")
    }.trim()
    val pixTexto = if (pix.isNotBlank()) "\n\n💚 Chave Pix: ${pix.trim()}" else ""
    val message = buildString {
        // The message is built line by line in a fixed order: greeting, bill summary, total,
        // optional Pix key, then the closing line.
        appendLine("Olá, ${client.name.trim()}! Tudo bem? 😊")
        appendLine()
        appendLine("Passando para conferir as parcelas da sua caderneta:")
        appendLine()
        appendLine(resumo)
        appendLine()
        // The total covers every pending bill, including any beyond the eight listed.
        append("💰 *Total pendente: ${Money.format(pendentes.sumOf { it.remaining })}*")
        // The Pix line is appended only when the key is not blank, and the key is trimmed first.
        if (pixTexto.isNotEmpty()) append(pixTexto)
        appendLine()
        appendLine()
        append("Se já pagou, pode desconsiderar e nos avisar. Obrigado! 🙏")
    }
    val phone = ChargeMessage.normalizePhone(client.phone)
    try {
        // When normalizePhone returns null, the message goes to the system share sheet instead of
        // the wa.me link.
        if (phone != null) {
            // Uri.encode percent-encodes the message, so line breaks, asterisks and emoji survive
            // as one text query parameter.
            val uri = Uri.parse("https://wa.me/$phone?text=${Uri.encode(message)}")
            context.startActivity(Intent(Intent.ACTION_VIEW, uri))
        } else {
            val send = Intent(Intent.ACTION_SEND).apply { type = "text/plain"; putExtra(Intent.EXTRA_TEXT, message) }
            context.startActivity(Intent.createChooser(send, "Escolher destinatário"))
        }
    } catch (_: Exception) {
        // Any exception from either branch, for example when no app can handle the intent, ends
        // here. The same toast is shown for both paths.
        Toast.makeText(context, "Não foi possível abrir o WhatsApp.", Toast.LENGTH_LONG).show()
    }
}

// Account content panel: shows the message and loading bar, then the screen picked by the
// current selection (or the selected client's view).
@Composable
private fun RealAccountContent(
    client: LegacyClient?,
    data: LegacyDashboardData,
    bills: List<LegacyBill>,
    metrics: RealLedgerMetrics,
    messageState: MutableState<String>,
    loadingState: MutableState<Boolean>,
    screenState: MutableState<String>,
    clientFilterState: MutableState<String>,
    selectedClientState: MutableState<String?>,
    collectionFilterState: MutableState<String>,
    logoutDialogState: MutableState<Boolean>,
    pad: PaddingValues
) {
    // Error text and the progress bar are drawn above whichever tab is shown, so reload failures
    // and busy states are visible on every tab.
    Column(Modifier.padding(pad).fillMaxSize()) {
        if (readError(messageState).isNotBlank()) Text(readError(messageState), Modifier.fillMaxWidth().padding(12.dp), color = Danger, style = MaterialTheme.typography.bodySmall)
        if (readBusy(loadingState)) LinearProgressIndicator(Modifier.fillMaxWidth())
        // Branch order matters: an open client wins over every tab, and any tab value not matched
        // below falls to RealCash.
        when {
            client != null -> RealClientView(client, data, bills)
            // The home chip changes only the tab and leaves the search query as it was.
            readTab(screenState) == "Início" -> RealHome(data, metrics, bills) { setTab(screenState, "Clientes") }
            // Opening a client just stores its id; RealAccountScreen resolves it to a client on
            // the next recomposition and passes it back in as client.
            readTab(screenState) == "Clientes" -> RealClients(data, readQuery(clientFilterState), { setQuery(clientFilterState, it) }, { setSelectedClient(selectedClientState, it) })
            readTab(screenState) == "Vendas" -> RealSales(data)
            readTab(screenState) == "Cobrar" -> RealCollections(bills, data, readCollectionFilter(collectionFilterState)) { setCollectionFilter(collectionFilterState, it) }
            readTab(screenState) == "Custos" -> RealCosts(data)
            else -> RealCash(data, metrics) { setShowLogout(logoutDialogState, true) }
        }
    }
}

@Composable
internal fun RealCard(modifier: Modifier = Modifier, content: @Composable ColumnScope.() -> Unit) {
    // Shared card wrapper with a fixed shape, a white container and a 1 dp elevation. The content
    // runs inside a padded Column with 8 dp spacing, so callers stack children directly through
    // ColumnScope.
    ElevatedCard(modifier = modifier, shape = RoundedCornerShape(19.dp), colors = CardDefaults.elevatedCardColors(Color.White), elevation = CardDefaults.elevatedCardElevation(1.dp)) {
        Column(Modifier.padding(17.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) { content() }
    }
}
