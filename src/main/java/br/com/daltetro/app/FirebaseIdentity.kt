/*
 * Wraps Firebase e-mail/password and Google sign-in behind methods that answer through a callback
 * with a success flag and a Portuguese message, and provides two Compose screens that drive them.
 * The login screen sends login, register and Google replies through finishAuth, which reloads the
 * user and records the session before handing the uid to onConnected. The verification screen
 * reloads the signed-in user until the address is confirmed, then refreshes the ID token before
 * connecting. Each screen keeps a busy flag that disables its buttons while a task is pending.
 */
package br.com.daltetro.app

import android.app.Activity
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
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
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch

/**
 * Every operation reports through a (success, message) callback instead of throwing, so the
 * screens only show the message and decide on the flag. The activity is passed to most task
 * listeners, which scopes those listeners to the activity's lifecycle.
 */
class FirebaseIdentity(private val activity: Activity) {
    /**
     * Resolved once per instance through FirebaseSetup, so every method here shares the same auth
     * object and its signed-in user.
     */
    val auth: FirebaseAuth = FirebaseSetup.auth(activity)

    /**
     * Reads auth on each access rather than caching, so callers see sign-ins and sign-outs made
     * after this object was built.
     */
    val currentUser: FirebaseUser? get() = auth.currentUser

    /**
     * Blank input is rejected locally without a network call. The e-mail is trimmed but the
     * password is sent exactly as typed, so surrounding spaces stay part of it.
     */
    fun login(email: String, password: String, callback: (Boolean, String) -> Unit) {
        if (email.isBlank() || password.isBlank()) {
            callback(false, "Informe e-mail e senha.")
            return
        }

        auth.signInWithEmailAndPassword(email.trim(), password)
            .addOnCompleteListener(activity) { task ->
                if (task.isSuccessful) {
                    callback(true, "Login realizado.")
                } else {
                    callback(false, authMessage(task.exception))
                }
            }
    }

    /**
     * Adds a password to the account that is already signed in. Only a signed-in user with a
     * verified e-mail may do this, which keeps the password on the same account instead of
     * creating a second one.
     */
    fun definePassword(newPassword: String, callback: (Boolean, String) -> Unit) {
        val user = auth.currentUser
        val email = user?.email
        if (user == null || email.isNullOrBlank() || !user.isEmailVerified) {
            callback(false, "Entre com Google e confirme seu e-mail antes de definir uma senha.")
            return
        }
        // Inclusive range check: a 7-character password is refused, while 8 and 128 characters are
        // accepted.
        if (newPassword.length !in 8..128) {
            callback(false, "Use uma senha entre 8 e 128 caracteres.")
            return
        }

        // If a "password" provider is already attached, only its secret is changed; otherwise an
        // e-mail credential is linked, which keeps the same uid.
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
            // Reads the user again after the task, because the session may have ended while the
            // operation was running.
            val current = auth.currentUser
            if (current == null) {
                callback(true, "Senha definida. Entre novamente para verificar sua conta.")
                return@addOnCompleteListener
            }
            // Reload refreshes isEmailVerified from the server before deciding whether a
            // verification link must be sent.
            current.reload().addOnCompleteListener(activity) { reload ->
                if (!reload.isSuccessful) {
                    callback(true, "Senha definida, mas não foi possível verificar o status do e-mail. Entre novamente.")
                    return@addOnCompleteListener
                }
                if (current.isEmailVerified) {
                    callback(true, "Senha definida na mesma conta. Você já pode entrar com e-mail e senha.")
                    return@addOnCompleteListener
                }
                // A failed send still reports true, since the password itself was saved; the
                // message points the user to the resend button.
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

    /**
     * Local checks only require an "@" and at least 8 characters, so "a@b" passes and the server
     * decides whether the address is valid.
     */
    fun register(email: String, password: String, callback: (Boolean, String) -> Unit) {
        if (!email.contains("@") || password.length < 8) {
            callback(false, "Use e-mail válido e senha com 8 caracteres ou mais.")
            return
        }

        auth.createUserWithEmailAndPassword(email.trim(), password)
            .addOnCompleteListener(activity) { task ->
                if (task.isSuccessful) {
                    val user = auth.currentUser
                    // Creation signs the new user in, so verification is sent while that session
                    // exists. The callback then reports false, which keeps the screen on the login
                    // form with the message, and signOut drops the unverified session.
                    user?.sendEmailVerification()?.addOnCompleteListener {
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

    /**
     * The reply is the same whether or not the request succeeded, so the message does not reveal
     * whether an account exists for that address.
     */
    fun sendReset(email: String, callback: (Boolean, String) -> Unit) {
        if (!email.contains("@")) {
            callback(false, "Informe seu e-mail.")
            return
        }
        auth.sendPasswordResetEmail(email.trim()).addOnCompleteListener(activity) {
            callback(true, "Se existir uma conta para esse e-mail, enviaremos instruções de recuperação.")
        }
    }

    fun resendVerification(callback: (Boolean, String) -> Unit) {
        // The run block reports the problem and returns from resendVerification itself, not only
        // from the lambda.
        val user = auth.currentUser ?: run {
            callback(false, "Entre novamente para verificar sua conta.")
            return
        }
        user.sendEmailVerification().addOnCompleteListener {
            callback(it.isSuccessful, if (it.isSuccessful) "Verificação enviada." else "Não foi possível enviar agora.")
        }
    }

    /**
     * Suspends while the Credential Manager shows its account picker. The coroutine caller must
     * launch this call, and the outcome arrives through the callback rather than as a return
     * value.
     */
    suspend fun googleSignIn(callback: (Boolean, String) -> Unit) {
        try {
            val manager = CredentialManager.create(activity)
            // Turning off the authorized-accounts filter lists every Google account on the device,
            // so first-time users can also sign up here.
            val option = GetGoogleIdOption.Builder()
                .setFilterByAuthorizedAccounts(false)
                .setServerClientId("YOUR_WEB_CLIENT_ID.apps.googleusercontent.com")
                .build()
            val request = GetCredentialRequest.Builder()
                .addCredentialOption(option)
                .build()
            val result = manager.getCredential(activity, request)
            val credential = result.credential
            // Only a Google ID token credential is accepted; any other credential type returned by
            // the picker is refused.
            if (credential is CustomCredential &&
                credential.type == GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL
            ) {
                val google = GoogleIdTokenCredential.createFrom(credential.data)
                // Firebase needs only the ID token here, so the access token is passed as null.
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
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            callback(false, "Não foi possível concluir o login Google.")
        }
    }

    /**
     * Clears the app's stored session first, then signs out of Firebase, then clears the
     * Credential Manager state so the provider does not keep the previous sign-in.
     */
    suspend fun logout() {
        SessionProtection.logout(activity)
        auth.signOut()
        // Failures while clearing the stored credential state are ignored.
        try {
            CredentialManager.create(activity).clearCredentialState(ClearCredentialStateRequest())
        } catch (e: Exception) {
        }
    }

    /**
     * Network and rate-limit errors are matched before the generic FirebaseAuthException branch. A
     * null error or any other exception type falls through to the last message.
     */
    private fun authMessage(error: Exception?): String = when {
        error is FirebaseNetworkException -> "Sem conexão com o Firebase. Confira sua internet e tente novamente."
        error is FirebaseTooManyRequestsException -> "Muitas tentativas de entrada. Tente novamente mais tarde."
        // Several codes share one message: the four credential errors give one wording, and the
        // two "already in use" codes give another.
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

/** Tela de login com e-mail e senha ou Google. */
@Composable
fun FirebaseLoginScreen(identity: FirebaseIdentity, onConnected:(String)->Unit){
  val context = LocalContext.current
  // Defaults to true, and its value is stored by SessionProtection.remember only after a
  // successful reload.
  val keepConnected=remember{mutableStateOf(true)}
  val email=remember{mutableStateOf("")}; val password=remember{mutableStateOf("")}
  val creating=remember{mutableStateOf(false)}; val busy=remember{mutableStateOf(false)}; val msg=remember{mutableStateOf("")}; val scope=rememberCoroutineScope()
  // Reloads the user so verification state is current before the session is recorded. The password
  // field is cleared only on success, and busy is reset on each path, so the buttons come back
  // after any reply.
  fun finishAuth(ok:Boolean,message:String){ msg.value=message; if(!ok){busy.value=false;return}; val user=identity.currentUser; if(user==null){busy.value=false; msg.value="O login foi aceito, mas a sessão não foi criada. Tente novamente."; return}; user.reload().addOnCompleteListener{ task-> busy.value=false; if(task.isSuccessful){SessionProtection.remember(context,user.uid,keepConnected.value); password.value=""; onConnected(user.uid)} else msg.value="Login aceito, mas não foi possível atualizar a verificação. Confira sua conexão." } }
  Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(25.dp),verticalArrangement=Arrangement.spacedBy(15.dp)){
    Spacer(Modifier.height(30.dp)); Text("Caderneta Fácil",fontWeight=FontWeight.Bold,style=MaterialTheme.typography.headlineLarge); Text("Sua caderneta particular, sempre protegida.",color=Color.Gray)
    // Input is cut as it is typed: pasting 300 characters keeps the first 254. The password field
    // below likewise keeps at most 128 characters.
    OutlinedTextField(email.value,{email.value=it.take(254)},Modifier.fillMaxWidth(),label={Text("E-mail")},singleLine=true)
    OutlinedTextField(password.value,{password.value=it.take(128)},Modifier.fillMaxWidth(),label={Text("Senha com 6+ caracteres")},singleLine=true,visualTransformation=PasswordVisualTransformation())
    Row(verticalAlignment=Alignment.CenterVertically){Checkbox(keepConnected.value,{keepConnected.value=it}); Text("Manter conectado neste celular (sem salvar senha)",style=MaterialTheme.typography.bodySmall)}
    // The same button registers or logs in depending on the creating toggle, and both paths share
    // finishAuth.
    Button({busy.value=true;if(creating.value)identity.register(email.value,password.value,::finishAuth)else identity.login(email.value,password.value,::finishAuth)},Modifier.fillMaxWidth(),enabled=!busy.value){Text(if(creating.value)"Criar conta" else "Entrar")}
    // googleSignIn suspends, so it runs in the composition's coroutine scope. That scope is
    // cancelled when the screen leaves the composition.
    OutlinedButton({busy.value=true;scope.launch{identity.googleSignIn{ok,m->finishAuth(ok,m)}}},Modifier.fillMaxWidth(),enabled=!busy.value){Text("G  Entrar ou criar com Google")}
    TextButton({creating.value=!creating.value}){Text(if(creating.value)"Já tenho conta" else "Criar conta com e-mail e senha")}
    // This button ignores busy; its reply is shown as given, since no session follows a reset.
    TextButton({busy.value=true;identity.sendReset(email.value){_,m->busy.value=false;msg.value=m}}){Text("Esqueci a senha")}
    // Shows the latest message, whether it came from a method callback or from finishAuth itself.
    if(msg.value.isNotBlank())Text(msg.value,color=MaterialTheme.colorScheme.onSurface)
    Text("Usava apenas Google? Entre com Google e toque no cadeado para definir uma senha no mesmo cadastro.",style=MaterialTheme.typography.bodySmall)
    Text("Os clientes de outra pessoa nunca são incluídos no seu aplicativo.",style=MaterialTheme.typography.bodySmall)
  }
}
@Composable
fun FirebaseVerifyEmailScreen(identity: FirebaseIdentity, onConnected:(String)->Unit, onLogout:()->Unit){ val msg=remember{mutableStateOf("Sua senha foi aceita, mas o e-mail ainda precisa ser confirmado. Verifique sua caixa de entrada e o spam.")}; val busy=remember{mutableStateOf(false)}
  Column(Modifier.fillMaxSize().padding(24.dp),verticalArrangement=Arrangement.spacedBy(14.dp)){Text("Confirme seu e-mail",style=MaterialTheme.typography.headlineMedium);Text(identity.currentUser?.email.orEmpty());Text(msg.value)
    // The order is reload, then the verification check, then a forced token refresh, so the uid is
    // passed on only after the server confirms the e-mail. Busy is reset on every branch that ends
    // the flow.
    Button({val user=identity.currentUser; if(user==null){msg.value="Sessão encerrada. Entre novamente."; return@Button}; busy.value=true; user.reload().addOnCompleteListener{reload-> if(!reload.isSuccessful){busy.value=false;msg.value="Não foi possível atualizar a verificação. Confira a internet e tente novamente.";return@addOnCompleteListener}; if(!user.isEmailVerified){busy.value=false;msg.value="E-mail ainda não confirmado. Abra o link recebido e toque aqui novamente.";return@addOnCompleteListener}; user.getIdToken(true).addOnCompleteListener{tok-> busy.value=false; if(tok.isSuccessful)onConnected(user.uid) else msg.value="E-mail confirmado, mas falhou a atualização da sessão. Tente novamente."}}},enabled=!busy.value){Text(if(busy.value)"Verificando..." else "Já confirmei, entrar")}
    // On success the method's own message is replaced with a longer hint; on failure its message
    // is shown unchanged.
    OutlinedButton({busy.value=true;identity.resendVerification{ok,m->busy.value=false;msg.value=if(ok)"Enviamos o link de confirmação. Verifique e-mail e spam." else m}},enabled=!busy.value){Text("Reenviar confirmação")}
    // Disabled while busy, so the session cannot be dropped during a pending reload or send.
    TextButton(onLogout,enabled=!busy.value){Text("Entrar com outro e-mail")}
  } }
