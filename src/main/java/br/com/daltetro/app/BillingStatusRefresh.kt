package br.com.daltetro.app

import androidx.compose.runtime.MutableState

internal suspend fun billingStatusRefresh(api: RemoteNotebookApi, state: MutableState<RemoteBillingStatus?>) {
    // Any failure while loading leaves the billing status empty
    val loaded = kotlin.runCatching { api.billingStatus() }.getOrNull()
    // A failed refresh replaces any earlier status with null rather than keeping it.
    state.value = loaded
}
