/*
 * Logs out of the identity, clears the stored snapshot, then calls onLogout, in that order.
 */
package br.com.daltetro.app

import androidx.compose.runtime.MutableState

internal suspend fun logoutAndClear(
    identity: FirebaseIdentity,
    onLogout: () -> Unit,
    snapshotState: MutableState<RemoteSnapshot?>,
) {
    identity.logout()
    snapshotState.value = null
    onLogout()
}
