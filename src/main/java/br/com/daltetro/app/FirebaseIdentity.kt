package br.com.daltetro.app

import android.app.Activity
import androidx.credentials.ClearCredentialStateRequest
import androidx.credentials.CredentialManager
import androidx.credentials.CustomCredential
import androidx.credentials.GetCredentialRequest
import com.google.android.libraries.identity.googleid.GetGoogleIdOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import com.google.firebase.FirebaseNetworkException
import com.google.firebase.FirebaseTooManyRequestsException
import com.google.firebase.auth.EmailAuthProvider
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseAuthException
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.auth.GoogleAuthProvider

class FirebaseIdentity(private val activity: Activity) {
    val auth: FirebaseAuth = FirebaseSetup.auth(activity)

    val currentUser: FirebaseUser? get() = auth.currentUser

    fun login(email: String, password: String, callback: (Boolean, String) -> Unit) {
        if (email.isBlank() || password.isBlank()) {
            callback(false, "Informe e-mail e senha.")
            return
        }

        // The email is trimmed but the password is not, so spaces inside a password are kept.
        auth.signInWithEmailAndPassword(email.trim(), password)
            .addOnCompleteListener(activity) { task ->
                if (task.isSuccessful) {
                    callback(true, "Login realizado.")
                } else {
                    callback(false, authMessage(task.exception))
                }
            }
    }

    fun definePassword(newPassword: String, callback: (Boolean, String) -> Unit) {
        val user = auth.currentUser
        val email = user?.email
        // The linked credential uses the account's own email, so a signed-in user with a verified,
        // non-blank email is required first.
        if (user == null || email.isNullOrBlank() || !user.isEmailVerified) {
            callback(false, "Entre com Google e confirme seu e-mail antes de definir uma senha.")
            return
        }
        // The bounds are inclusive: 8 and 128 characters pass, 7 and 129 are rejected.
        if (newPassword.length !in 8..128) {
            callback(false, "Use uma senha entre 8 e 128 caracteres.")
            return
        }

        // An account that already has the "password" provider only changes its password. Otherwise
        // an email credential is linked to the same user, so a Google account gains password
        // sign-in without a second account being created.
        val operation = if (user.providerData.any { it.providerId == "password" }) {
            user.updatePassword(newPassword)
        } else {
            user.linkWithCredential(EmailAuthProvider.getCredential(email, newPassword))
        }
        operation.addOnCompleteListener(activity) { task ->
            if (!task.isSuccessful) {
                callback(false, authMessage(task.exception))
                return@addOnCompleteListener
            }
            // The password change already succeeded here, so a missing user still reports success
            // and asks for a new sign-in.
            val current = auth.currentUser
            if (current == null) {
                callback(true, "Senha definida. Entre novamente para verificar sua conta.")
                return@addOnCompleteListener
            }
            // reload refreshes isEmailVerified from the server, so the verification link is sent
            // only when it is still needed.
            current.reload().addOnCompleteListener(activity) { reload ->
                if (!reload.isSuccessful) {
                    callback(true, "Senha definida, mas não foi possível verificar o status do e-mail. Entre novamente.")
                    return@addOnCompleteListener
                }
                if (current.isEmailVerified) {
                    callback(true, "Senha definida na mesma conta. Você já pode entrar com e-mail e senha.")
                    return@addOnCompleteListener
                }
                current.sendEmailVerification().addOnCompleteListener(activity) { sent ->
                    callback(
                        true,
                        if (sent.isSuccessful) {
                            "Senha criada. Enviamos um link de confirmação para seu e-mail. Confirme antes de entrar por senha."
                        } else {
                            "Senha criada, mas o envio do link falhou. Entre com senha e use Reenviar verificação."
                        }
                    )
                }
            }
        }
    }

    fun register(email: String, password: String, callback: (Boolean, String) -> Unit) {
        // Registration checks only for an "@" and a minimum length of 8. It has no upper bound.
        if (!email.contains("@") || password.length < 8) {
            callback(false, "Use e-mail válido e senha com 8 caracteres ou mais.")
            return
        }

        auth.createUserWithEmailAndPassword(email.trim(), password)
            .addOnCompleteListener(activity) { task ->
                if (task.isSuccessful) {
                    val user = auth.currentUser
                    user?.sendEmailVerification()?.addOnCompleteListener {
                        // This callback runs before signOut, so the new unverified account is
                        // signed out only after the verification send finishes.
                        callback(
                            false,
                            if (it.isSuccessful) "Conta criada. Confirme o e-mail enviado para continuar."
                            else "Conta criada; tente reenviar verificação."
                        )
                        auth.signOut()
                    }
                } else {
                    callback(false, "Não foi possível criar a conta.")
                }
            }
    }

    fun sendReset(email: String, callback: (Boolean, String) -> Unit) {
        if (!email.contains("@")) {
            callback(false, "Informe seu e-mail.")
            return
        }
        // The same message is reported whatever the result, so the reply never shows whether an
        // account exists for the email.
        auth.sendPasswordResetEmail(email.trim()).addOnCompleteListener(activity) {
            callback(true, "Se existir uma conta para esse e-mail, enviaremos instruções de recuperação.")
        }
    }

    fun resendVerification(callback: (Boolean, String) -> Unit) {
        val user = auth.currentUser ?: run {
            callback(false, "Entre novamente para verificar sua conta.")
            return
        }
        user.sendEmailVerification().addOnCompleteListener {
            callback(it.isSuccessful, if (it.isSuccessful) "Verificação enviada." else "Não foi possível enviar agora.")
        }
    }

    suspend fun googleSignIn(callback: (Boolean, String) -> Unit) {
        try {
            val manager = CredentialManager.create(activity)
            val option = GetGoogleIdOption.Builder()
                .setFilterByAuthorizedAccounts(false)
                .setServerClientId("YOUR_WEB_CLIENT_ID.apps.googleusercontent.com")
                .build()
            val request = GetCredentialRequest.Builder()
                .addCredentialOption(option)
                .build()
            val result = manager.getCredential(activity, request)
            val credential = result.credential
            // Only Google ID token credentials are accepted. Any other credential type is
            // rejected.
            if (credential is CustomCredential &&
                credential.type == GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL
            ) {
                val google = GoogleIdTokenCredential.createFrom(credential.data)
                // Only the ID token is passed. The access token argument is null.
                auth.signInWithCredential(GoogleAuthProvider.getCredential(google.idToken, null))
                    .addOnCompleteListener(activity) { authTask ->
                        callback(
                            authTask.isSuccessful,
                            if (authTask.isSuccessful) "Login realizado." else "Não foi possível entrar com o Google."
                        )
                    }
            } else {
                callback(false, "Conta Google inválida.")
            }
        } catch (e: Exception) {
            callback(false, "Não foi possível concluir o login Google.")
        }
    }

    suspend fun logout() {
        // The session protection is cleared before Firebase signs out. Then the stored credential
        // state is cleared.
        SessionProtection.logout(activity)
        auth.signOut()
        // Failures while clearing the stored credential state are ignored.
        try {
            CredentialManager.create(activity).clearCredentialState(ClearCredentialStateRequest())
        } catch (e: Exception) {
        }
    }

    /**
     * A null or non-Firebase exception falls through to the last generic message.
     */
    private fun authMessage(error: Exception?): String = when {
        error is FirebaseNetworkException -> "Sem conexão com o Firebase. Confira sua internet e tente novamente."
        error is FirebaseTooManyRequestsException -> "Muitas tentativas de entrada. Tente novamente mais tarde."
        error is FirebaseAuthException -> when (error.errorCode) {
            "ERROR_INVALID_CREDENTIAL",
            "ERROR_INVALID_LOGIN_CREDENTIAL",
            "ERROR_WRONG_PASSWORD",
            "ERROR_USER_NOT_FOUND" -> "E-mail ou senha inválidos. Se usava Google, entre pelo Google e defina uma senha."

            "ERROR_USER_DISABLED" -> "Esta conta foi desativada. Procure o suporte."
            "ERROR_OPERATION_NOT_ALLOWED" -> "Login por senha desabilitado no Firebase. Entre com Google por enquanto."
            "ERROR_TOO_MANY_REQUESTS" -> "Muitas tentativas de entrada. Tente novamente mais tarde."
            "ERROR_EMAIL_ALREADY_IN_USE",
            "ERROR_CREDENTIAL_ALREADY_IN_USE" -> "Este e-mail já usa outra credencial. Não foi possível vincular a senha."

            "ERROR_REQUIRES_RECENT_LOGIN" -> "Por segurança, saia e entre novamente com Google antes de definir a senha."
            "ERROR_WEAK_PASSWORD" -> "Senha fraca. Use pelo menos 8 caracteres."
            "ERROR_INVALID_EMAIL" -> "Formato de e-mail inválido."
            else -> "Falha ao autenticar. Tente novamente ou use o login Google."
        }
        else -> "Falha ao conectar à autenticação. Tente novamente."
    }
}
