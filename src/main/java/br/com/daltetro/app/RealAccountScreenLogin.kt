/*
 * Runs a login against the API and writes the outcome into shared Compose state, clearing the
 * password whether it succeeds or fails.
 */
package br.com.daltetro.app

import androidx.compose.runtime.MutableState

internal suspend fun realAccountScreenLogin(api: LegacyValenzaApi, email: MutableState<String>, password: MutableState<String>, signedIn: MutableState<LegacyDashboardData?>, tab: MutableState<String>, query: MutableState<String>, error: MutableState<String>, busy: MutableState<Boolean>) {
    try {
        signedIn.value = api.login(email.value, password.value); password.value = ""; tab.value = "Início"; query.value = ""
    } catch (e: Exception) {
        error.value = e.message ?: "Não foi possível autenticar." ; password.value = ""
    } finally {
        // Reset in finally so the busy flag drops even when login throws.
        busy.value = false
    }
}
