package br.com.daltetro.app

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
import kotlinx.coroutines.launch

/** Tela de login com e-mail e senha ou Google. */
@Composable
fun FirebaseLoginScreen(identity: FirebaseIdentity, onConnected:(String)->Unit){
  val context = LocalContext.current
  val keepConnected=remember{mutableStateOf(true)}
  val email=remember{mutableStateOf("")}; val password=remember{mutableStateOf("")}
  val creating=remember{mutableStateOf(false)}; val busy=remember{mutableStateOf(false)}; val msg=remember{mutableStateOf("")}; val scope=rememberCoroutineScope()
  // On failure only the message is shown and the buttons are re-enabled. On success the user is
  // reloaded first, and the session is remembered, the password cleared and onConnected called
  // only if that reload succeeds. busy stays true until the reload listener runs.
  fun finishAuth(ok:Boolean,message:String){ msg.value=message; if(!ok){busy.value=false;return}; val user=identity.currentUser; if(user==null){busy.value=false; msg.value="O login foi aceito, mas a sessão não foi criada. Tente novamente."; return}; user.reload().addOnCompleteListener{ task-> busy.value=false; if(task.isSuccessful){SessionProtection.remember(context,user.uid,keepConnected.value); password.value=""; onConnected(user.uid)} else msg.value="Login aceito, mas não foi possível atualizar a verificação. Confira sua conexão." } }
  Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(25.dp),verticalArrangement=Arrangement.spacedBy(15.dp)){
    Spacer(Modifier.height(30.dp)); Text("Caderneta Fácil",fontWeight=FontWeight.Bold,style=MaterialTheme.typography.headlineLarge); Text("Sua caderneta particular, sempre protegida.",color=Color.Gray)
    // Input is cut at 254 characters instead of being rejected.
    OutlinedTextField(email.value,{email.value=it.take(254)},Modifier.fillMaxWidth(),label={Text("E-mail")},singleLine=true)
    // Longer pastes are cut at 128 characters, and the field is cleared after a successful
    // connection.
    OutlinedTextField(password.value,{password.value=it.take(128)},Modifier.fillMaxWidth(),label={Text("Senha com 6+ caracteres")},singleLine=true,visualTransformation=PasswordVisualTransformation())
    Row(verticalAlignment=Alignment.CenterVertically){Checkbox(keepConnected.value,{keepConnected.value=it}); Text("Manter conectado neste celular (sem salvar senha)",style=MaterialTheme.typography.bodySmall)}
    // busy is set before the call and is cleared only inside finishAuth, so every outcome of
    // register and login must reach the callback or the buttons stay disabled.
    Button({busy.value=true;if(creating.value)identity.register(email.value,password.value,::finishAuth)else identity.login(email.value,password.value,::finishAuth)},Modifier.fillMaxWidth(),enabled=!busy.value){Text(if(creating.value)"Criar conta" else "Entrar")}
    // googleSignIn runs in the composition's scope, so it is cancelled if this screen leaves
    // composition before it finishes.
    OutlinedButton({busy.value=true;scope.launch{identity.googleSignIn{ok,m->finishAuth(ok,m)}}},Modifier.fillMaxWidth(),enabled=!busy.value){Text("G  Entrar ou criar com Google")}
    TextButton({creating.value=!creating.value}){Text(if(creating.value)"Já tenho conta" else "Criar conta com e-mail e senha")}
    // This button ignores busy and shares finishAuth, so its result follows the same message and
    // session path as a login.
    TextButton({busy.value=true;identity.sendReset(email.value,::finishAuth)}){Text("Esqueci a senha")}
    if(msg.value.isNotBlank())Text(msg.value,color=MaterialTheme.colorScheme.onSurface)
    Text("Usava apenas Google? Entre com Google e toque no cadeado para definir uma senha no mesmo cadastro.",style=MaterialTheme.typography.bodySmall)
    Text("Os clientes de outra pessoa nunca são incluídos no seu aplicativo.",style=MaterialTheme.typography.bodySmall)
  }
}
@Composable
fun FirebaseVerifyEmailScreen(identity: FirebaseIdentity, onConnected:(String)->Unit, onLogout:()->Unit){ val msg=remember{mutableStateOf("Sua senha foi aceita, mas o e-mail ainda precisa ser confirmado. Verifique sua caixa de entrada e o spam.")}; val busy=remember{mutableStateOf(false)}
  Column(Modifier.fillMaxSize().padding(24.dp),verticalArrangement=Arrangement.spacedBy(14.dp)){Text("Confirme seu e-mail",style=MaterialTheme.typography.headlineMedium);Text(identity.currentUser?.email.orEmpty());Text(msg.value)
    // The order matters: reload before reading isEmailVerified, then force a token refresh with
    // getIdToken(true) so the session carries the confirmed state before onConnected.
    Button({val user=identity.currentUser; if(user==null){msg.value="Sessão encerrada. Entre novamente."; return@Button}; busy.value=true; user.reload().addOnCompleteListener{reload-> if(!reload.isSuccessful){busy.value=false;msg.value="Não foi possível atualizar a verificação. Confira a internet e tente novamente.";return@addOnCompleteListener}; if(!user.isEmailVerified){busy.value=false;msg.value="E-mail ainda não confirmado. Abra o link recebido e toque aqui novamente.";return@addOnCompleteListener}; user.getIdToken(true).addOnCompleteListener{tok-> busy.value=false; if(tok.isSuccessful)onConnected(user.uid) else msg.value="E-mail confirmado, mas falhou a atualização da sessão. Tente novamente."}}},enabled=!busy.value){Text(if(busy.value)"Verificando..." else "Já confirmei, entrar")}
    // On failure the text from resendVerification is shown as given.
    OutlinedButton({busy.value=true;identity.resendVerification{ok,m->busy.value=false;msg.value=if(ok)"Enviamos o link de confirmação. Verifique e-mail e spam." else m}},enabled=!busy.value){Text("Reenviar confirmação")}
    TextButton(onLogout,enabled=!busy.value){Text("Entrar com outro e-mail")}
  } }
