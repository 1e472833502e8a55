/*
 * Logs out, then runs the callback; if logout throws, the callback never runs.
 */
package br.com.daltetro.app

internal suspend fun logoutThenCallback(identity: FirebaseIdentity, onLogout: () -> Unit) {
    identity.logout()
    onLogout()
}
