package br.com.daltetro.app

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.launch

fun readEmail(s: MutableState<String>) = s.value
fun readPassword(s: MutableState<String>) = s.value
private fun readSignedIn(s: MutableState<LegacyDashboardData?>) = s.value
private fun readBusy(s: MutableState<Boolean>) = s.value
fun setBusy(s: MutableState<Boolean>, v: Boolean) { s.value = v }
private fun readError(s: MutableState<String>) = s.value
private fun readTab(s: MutableState<String>) = s.value
private fun readSelectedClient(s: MutableState<String?>) = s.value
private fun readQuery(s: MutableState<String>) = s.value
private fun readText(s: MutableState<String>) = s.value
private fun readShowLogout(s: MutableState<Boolean>) = s.value
private fun setShowLogout(s: MutableState<Boolean>, v: Boolean) { s.value = v }
private fun readFlag(s: MutableState<Boolean>) = s.value
private fun setFlag(s: MutableState<Boolean>, v: Boolean) { s.value = v }

private fun refresh(
    scope: kotlinx.coroutines.CoroutineScope,
    busy: MutableState<Boolean>,
    api: LegacyValenzaApi,
    signedIn: MutableState<LegacyDashboardData?>,
    error: MutableState<String>,
) {
    // Skips the call while busy is set, so two reloads never run at once.
    if (readBusy(busy)) return
    // Set before launching, so a second call on the same thread already sees busy.
    setBusy(busy, true)
    scope.launch {
        try {
            // The error is cleared only after a successful reload. On failure, signedIn keeps its
            // previous value.
            setSignedIn(signedIn, api.reload())
            setError(error, "")
        } catch (e: Exception) {
            // Mostramos a falha e preservamos a ultima conta conhecida.
            setError(error, e.message ?: "Falha de conexão. Seus dados não foram apagados.")
        } finally {
            // Runs on both success and failure, so busy can't stay stuck at true.
            setBusy(busy, false)
        }
    }
}

private fun logout(
    scope: kotlinx.coroutines.CoroutineScope,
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
    if (readBusy(busy)) return
    setBusy(busy, true)
    scope.launch {
        try {
            // If logout throws, the finally block still wipes the local session, and the exception
            // then leaves the coroutine.
            api.logout()
        } finally {
            // Limpa explicitamente a sessão visual da conta depois de sair.
            setSignedIn(signedIn, null); setEmail(email, ""); setPassword(password, "")
            setError(error, ""); setSelectedClient(selectedClient, null); setQuery(query, "")
            // busy is released last, after every field has been reset.
            setTab(tab, "Início"); setShowLogout(showLogout, false); setBusy(busy, false)
        }
    }
}

private fun startLogin(
    scope: kotlinx.coroutines.CoroutineScope,
    busy: MutableState<Boolean>,
    error: MutableState<String>,
    api: LegacyValenzaApi,
    email: MutableState<String>,
    password: MutableState<String>,
    selectedClient: MutableState<String?>,
    query: MutableState<String>,
    tab: MutableState<String>,
) {
    // Marca a tela como ocupada, limpa o erro e inicia o login em segundo plano.
    setBusy(busy, true)
    setError(error, "")
    scope.launch {
        signIn(api, email, password, selectedClient, query, tab, error, busy)
    }
}
