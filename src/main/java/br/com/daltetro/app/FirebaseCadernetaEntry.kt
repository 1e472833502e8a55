/*
 * Decides which screen the app shows by passing through a fixed sequence of checks: configuration
 * readiness, a signed-in user, a verified email, the biometric lock, and finally the notebook.
 * Three remembered values hold the state of these checks: the current uid, an email-verified flag
 * and a biometric-required flag. Every screen callback updates them together, so the `when` picks
 * the next screen on recomposition. A lifecycle observer sets the biometric flag again when the
 * activity stops. The lock screen clears it only after a successful biometric check and a token
 * refresh for the same uid.
 */
package br.com.daltetro.app

import android.app.Activity
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

@Composable
fun FirebaseCadernetaEntry(activity: Activity) {
    // When setup isn't ready, only a message is shown and the function returns early, so
    // FirebaseIdentity is never created and no session logic runs.
    if (!FirebaseSetup.isReady()) {
        Column(
            modifier = Modifier.fillMaxSize().padding(24.dp),
            verticalArrangement = Arrangement.Center
        ) {
            Text("Configuração da conta indisponível", style = MaterialTheme.typography.headlineSmall)
            Text("Não é seguro criar clientes até a autenticação estar configurada.")
        }
        return
    }

    val identity = remember { FirebaseIdentity(activity) }
    // Computed once per identity. An existing signed-in user is kept only if SessionProtection
    // allows restoring that uid; otherwise the user is signed out and the flow starts at login.
    // migrateExistingSession runs first, even when uid is null.
    val initialUid = remember(identity) {
        val uid = identity.currentUser?.uid
        SessionProtection.migrateExistingSession(activity, uid)
        if (uid != null && !SessionProtection.shouldRestore(activity, uid)) {
            identity.auth.signOut()
            null
        } else {
            uid
        }
    }
    val currentUid = remember { mutableStateOf(initialUid) }
    // A null initialUid forces false, so email verification is only considered for a session that
    // survived restoration.
    val emailVerified = remember {
        mutableStateOf(initialUid != null && identity.currentUser?.isEmailVerified == true)
    }
    // Starts locked at launch when the restored user has biometrics, so a remembered session still
    // passes the biometric step.
    val biometricRequired = remember {
        mutableStateOf(initialUid != null && SessionProtection.hasBiometrics(activity, initialUid))
    }

    val lifecycleOwner = activity as LifecycleOwner
    // Keyed on currentUid, so the observer is removed and re-added whenever the user changes. The
    // observer reads currentUid.value when the event arrives.
    DisposableEffect(lifecycleOwner, currentUid.value) {
        // Lock the notebook again whenever the app goes to the background
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_STOP &&
                currentUid.value?.let { SessionProtection.hasBiometrics(activity, it) } == true
            ) {
                biometricRequired.value = true
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
    }

    when {
        // Also checks identity.currentUser, so a session lost elsewhere returns to login even
        // while currentUid still holds a uid.
        currentUid.value == null || identity.currentUser == null ->
            FirebaseLoginScreen(identity) { uid ->
                currentUid.value = uid
                emailVerified.value = identity.currentUser?.isEmailVerified == true
                // A fresh password login clears the lock, since the user has just proved their
                // identity.
                biometricRequired.value = false
            }
        !emailVerified.value -> FirebaseVerifyEmailScreen(
            identity = identity,
            onConnected = { uid ->
                currentUid.value = uid
                emailVerified.value = true
            },
            onLogout = {
                SessionProtection.logout(activity)
                identity.auth.signOut()
                currentUid.value = null
                emailVerified.value = false
                biometricRequired.value = false
            }
        )
        // Reached only with a uid and a verified email, so the lock never covers the login or
        // verification screens.
        biometricRequired.value -> FirebaseBiometricLock(
            activity = activity,
            identity = identity,
            onUnlocked = { biometricRequired.value = false },
            onUsePassword = {
                SessionProtection.logout(activity)
                identity.auth.signOut()
                currentUid.value = null
                emailVerified.value = false
                biometricRequired.value = false
            }
        )
        else -> key(currentUid.value) {
            // Keyed on the uid so that a different user gets a fresh notebook composition, with
            // none of the previous user's remembered state.
            FirebaseNotebookScreen(identity) {
                // Resetting all three values sends the flow back to the login screen.
                currentUid.value = null
                emailVerified.value = false
                biometricRequired.value = false
            }
        }
    }
}

@Composable
private fun FirebaseBiometricLock(
    activity: Activity,
    identity: FirebaseIdentity,
    onUnlocked: () -> Unit,
    onUsePassword: () -> Unit
) {
    val status = remember { mutableStateOf("Confirme sua identidade para abrir sua caderneta.") }
    // While true, both buttons are disabled and repeated calls to ask are ignored until the prompt
    // or token refresh finishes.
    val checking = remember { mutableStateOf(false) }

    fun ask() {
        if (checking.value) return
        checking.value = true
        NativeBiometrics.authenticate(activity) { ok, message ->
            if (!ok) {
                checking.value = false
                status.value = message
                return@authenticate
            }
            // The uid is captured before the token refresh so that the completion can confirm the
            // session still belongs to the same user.
            val boundUid = identity.currentUser?.uid ?: run {
                checking.value = false
                status.value = "A sessão expirou. Entre novamente com sua senha."
                return@authenticate
            }
            // Refresh the token to make sure the session is still valid for the same user
            identity.currentUser?.getIdToken(false)
                ?.addOnCompleteListener { task ->
                    checking.value = false
                    // Unlocks only if the refresh succeeded and the signed-in uid is unchanged.
                    // For example, if another account signed in meanwhile, the uids differ and the
                    // screen stays locked.
                    if (task.isSuccessful && identity.currentUser?.uid == boundUid) {
                        onUnlocked()
                    } else {
                        status.value = "Não foi possível validar a sessão. Confira sua internet ou entre com senha."
                    }
                }
        }
    }

    // Prompts once automatically when the lock screen first appears; the button lets the user
    // retry.
    LaunchedEffect(Unit) { ask() }
    Column(
        modifier = Modifier.fillMaxSize().padding(26.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text("Caderneta bloqueada", style = MaterialTheme.typography.headlineMedium)
        Spacer(Modifier.height(12.dp))
        Text(status.value)
        Spacer(Modifier.height(18.dp))
        Button(onClick = ::ask, enabled = !checking.value) {
            Text(if (checking.value) "Aguardando biometria..." else "Desbloquear com biometria")
        }
        TextButton(onClick = onUsePassword, enabled = !checking.value) { Text("Entrar com senha") }
    }
}
