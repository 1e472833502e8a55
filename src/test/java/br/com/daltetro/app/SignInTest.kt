/*
 * Runs the sign-in flows from MainActivity's start against the stub auth backend: e-mail login and
 * logout, sign-up, e-mail confirmation, password reset, kept and unkept sessions, the biometric
 * lock, Google sign-in and setting a password on a Google account. The rule is an empty compose
 * rule, so each test can launch MainActivity itself through ActivityScenario, several times in one
 * test if needed, and set up accounts before the launch. Links the stub backend would mail are
 * read back with StubAuthBackend.latestLink and followed with applyActionLink, and
 * SessionProtection is checked directly to see which uid keeps a restorable session.
 */
package br.com.daltetro.app

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.Lifecycle
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.google.firebase.auth.GoogleAuthProvider
import com.google.firebase.auth.StubAuthBackend
import kotlinx.coroutines.Dispatchers
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowBiometricPrompt
import stubs.ShadowCredentialManager

/** Every sign-in job from MainActivity's start: login, account creation, e-mail confirmation, reset, kept sessions, biometric lock, Google, logout. */
@OptIn(ExperimentalTestApi::class)
@RunWith(AndroidJUnit4::class)
class SignInTest {
    @get:Rule
    val compose = createEmptyComposeRule(Dispatchers.Main)

    private val context get() = TestAccounts.context
    private val password = "senha-forte-1"

    private fun start() = ActivityScenario.launch(MainActivity::class.java)

    private fun click(text: String) = compose.onNodeWithText(text).performClick()

    /**
     * Fields are replaced, not added to, so the helper can be called again on the same screen; the
     * single toggle is the keep-connected choice, which starts on, so it is clicked only to turn
     * it off.
     */
    private fun login(email: String, password: String, button: String = "Entrar", keepConnected: Boolean = true) {
        compose.onNodeWithText("E-mail").performTextReplacement(email)
        compose.onNodeWithText("Senha com 6+ caracteres").performTextReplacement(password)
        if (!keepConnected) compose.onNode(isToggleable()).performClick()
        click(button)
    }

    /** An existing verified account, signed out: the app starts on its login screen. */
    private fun account(email: String) = TestAccounts.signedIn(email).also { TestAccounts.auth().signOut() }

    // Nobody stays signed in for the next class: a leftover user would be kept as an old session.
    @After
    fun signOut() = TestAccounts.auth().signOut()

    @Test
    fun loginOpensTheNotebookAndLogoutReturnsToTheLogin() {
        val uid = account("login-ok@example.com")
        start().use {
            login("login-ok@example.com", password)
            compose.waitFor("Visão geral", substring = true)
            compose.onNodeWithContentDescription("Fechar aplicativo ou sair da conta").performClick()
            click("Sair da conta (desconectar)")
            compose.waitFor("Esqueci a senha", substring = true)
            assertNull(TestAccounts.auth().currentUser)
            // Logging out also clears the kept-session choice for this uid, so a new start
            // wouldn't restore it.
            assertFalse(SessionProtection.shouldRestore(context, uid))
        }
    }

    @Test
    fun loginRefusesBlankFieldsAndAWrongPassword() {
        account("login-wrong@example.com")
        start().use {
            click("Entrar")
            compose.waitFor("Informe e-mail e senha.", substring = true)
            login("login-wrong@example.com", "senha-errada")
            compose.waitFor("E-mail ou senha inválidos. Se usava Google", substring = true)
            assertNull(TestAccounts.auth().currentUser)
        }
    }

    @Test
    fun registerSendsAVerificationAndReturnsToTheLogin() {
        TestAccounts.fresh()
        start().use {
            click("Criar conta com e-mail e senha")
            // A 5-character password is refused by the create-account rule of 8 or more.
            login("new-account@example.com", "curta", "Criar conta")
            compose.waitFor("Use e-mail válido e senha com 8 caracteres ou mais.", substring = true)
            login("new-account@example.com", password, "Criar conta")
            compose.waitFor("Conta criada. Confirme o e-mail enviado para continuar.", substring = true)
            // Creating the account doesn't leave the user signed in; the link the stub holds must
            // be followed first.
            assertNull(TestAccounts.auth().currentUser)
            assertTrue(StubAuthBackend.latestLink("new-account@example.com")!!.contains("mode=verifyEmail"))
            // Signing in before confirming reaches the confirmation screen, which can go back to the login.
            click("Já tenho conta")
            click("Entrar")
            compose.waitFor("Confirme seu e-mail", substring = true)
            click("Entrar com outro e-mail")
            compose.waitFor("Esqueci a senha", substring = true)
            assertNull(TestAccounts.auth().currentUser)
        }
    }

    @Test
    fun anUnverifiedLoginOpensTheNotebookOnceTheMailedLinkIsFollowed() {
        TestAccounts.fresh().run { createUserWithEmailAndPassword("unverified@example.com", password); signOut() }
        start().use {
            login("unverified@example.com", password)
            compose.waitFor("Confirme seu e-mail", substring = true)
            click("Já confirmei, entrar")
            compose.waitFor("E-mail ainda não confirmado.", substring = true)
            click("Reenviar confirmação")
            compose.waitFor("Enviamos o link de confirmação.", substring = true)
            // Following the stored verification link marks the address confirmed, so the next tap
            // gets through.
            StubAuthBackend.applyActionLink(StubAuthBackend.latestLink("unverified@example.com")!!)
            click("Já confirmei, entrar")
            compose.waitFor("Visão geral", substring = true)
        }
    }

    @Test
    fun forgotPasswordAnswersNeutrallyAndTheResetLinkSetsANewPassword() {
        account("forgot@example.com")
        start().use {
            compose.onNodeWithText("E-mail").performTextInput("forgot@example.com")
            click("Esqueci a senha")
            compose.waitFor("Se existir uma conta para esse e-mail, enviaremos instruções de recuperação.", substring = true)
            // The reset link is followed with a new password before the login tries below.
            StubAuthBackend.applyActionLink(StubAuthBackend.latestLink("forgot@example.com")!!, "senha-nova-22")
            compose.onNodeWithText("E-mail").performTextReplacement("nobody-here@example.com")
            click("Esqueci a senha")
            compose.waitForIdle()
            // An unknown address gets the same neutral answer, but no link is stored for it.
            assertNull(StubAuthBackend.latestLink("nobody-here@example.com"))
            login("forgot@example.com", password)
            // The old password stops working once the reset link has set the new one.
            compose.waitFor("E-mail ou senha inválidos", substring = true)
            login("forgot@example.com", "senha-nova-22")
            compose.waitFor("Visão geral", substring = true)
        }
    }

    @Test
    fun closingTheAppKeepsAKeptSessionForTheNextStartButNotAnUnkeptOne() {
        account("kept@example.com")
        start().use {
            login("kept@example.com", password)
            compose.waitFor("Visão geral", substring = true)
            compose.onNodeWithContentDescription("Fechar aplicativo ou sair da conta").performClick()
            click("Fechar aplicativo")
            // Closing only finishes the activity; the kept session survives for the start after
            // it.
            it.onActivity { activity -> assertTrue(activity.isFinishing) }
        }
        start().use { compose.waitFor("Visão geral", substring = true) }
        account("not-kept@example.com")
        // This login turns keep-connected off, so the next start asks for the login again and no
        // user stays signed in.
        start().use { login("not-kept@example.com", password, keepConnected = false); compose.waitFor("Visão geral", substring = true) }
        start().use { compose.waitFor("Esqueci a senha", substring = true) }
        assertNull(TestAccounts.auth().currentUser)
    }

    @Test
    fun turningThePhoneKeepsAnUnkeptSessionSignedIn() {
        account("turned@example.com")
        start().use {
            login("turned@example.com", password, keepConnected = false)
            compose.waitFor("Visão geral", substring = true)
            // Robolectric hands the new configuration to the activities that ActivityScenario started.
            RuntimeEnvironment.setQualifiers("+land")
            compose.waitFor("Visão geral", substring = true)
            assertNotNull(TestAccounts.auth().currentUser)
        }
    }

    @Test
    fun sessionChoicesAreKeptPerUidAndOnlyTheFirstStartMigrates() {
        // Only the first call migrates its uid to a restorable session; the second uid is refused.
        SessionProtection.migrateExistingSession(context, "uid-before-update")
        SessionProtection.migrateExistingSession(context, "uid-later")
        assertTrue(SessionProtection.shouldRestore(context, "uid-before-update"))
        assertFalse(SessionProtection.shouldRestore(context, "uid-later"))
        SessionProtection.setBiometrics(context, "uid-before-update", true)
        // Logging out drops restoring, but the biometric choice stays stored for its uid.
        SessionProtection.logout(context)
        assertFalse(SessionProtection.shouldRestore(context, "uid-before-update"))
        assertTrue(SessionProtection.hasBiometrics(context, "uid-before-update"))
        assertFalse(SessionProtection.hasBiometrics(context, "uid-later"))
    }

    @Test
    fun biometricsTurnedOnLockTheNotebookWhenTheAppStopsAndAPromptUnlocksIt() {
        TestAccounts.signedIn("bio-on@example.com")
        start().use { scenario ->
            compose.waitFor("Visão geral", substring = true)
            compose.onNodeWithContentDescription("Manter conectado e biometria").performClick()
            compose.waitFor("Pedir biometria ao abrir", substring = true)
            // The second toggle in the dialog is the biometric switch.
            compose.onAllNodes(isToggleable())[1].performClick()
            click("Concluir")
            // Going down to CREATED and back to RESUMED stands for the app being stopped and
            // reopened, which turns the lock on.
            scenario.moveToState(Lifecycle.State.CREATED)
            scenario.moveToState(Lifecycle.State.RESUMED)
            compose.waitFor("Caderneta bloqueada", substring = true)
            // Idling lets the biometric prompt open, so the shadow has a session to answer.
            compose.waitForIdle()
            ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully()
            compose.waitFor("Visão geral", substring = true)
        }
    }

    @Test
    fun theLockShowsOnStartStaysAfterAFailedPromptAndEntrarComSenhaSignsOut() {
        val uid = TestAccounts.signedIn("bio-start@example.com")
        SessionProtection.setBiometrics(context, uid, true)
        start().use {
            compose.waitFor("Caderneta bloqueada", substring = true)
            compose.waitForIdle()
            // A failed prompt keeps the lock on and shows its message instead of opening the
            // notebook.
            ShadowBiometricPrompt.authenticateCurrentSessionWithError(7, "Too many attempts")
            compose.waitFor("Nao foi possivel validar a biometria.", substring = true)
            click("Entrar com senha")
            compose.waitFor("Esqueci a senha", substring = true)
        }
        // Entering with the password signs out and drops the kept session, so both are checked
        // after the activity closed.
        assertNull(TestAccounts.auth().currentUser)
        assertFalse(SessionProtection.shouldRestore(context, uid))
    }

    @Test
    fun googleSignInOpensTheNotebook() {
        TestAccounts.fresh()
        start().use {
            // With no Google account in the stub credential manager the first attempt fails;
            // setting one makes the second attempt sign in.
            ShadowCredentialManager.googleAccount = null
            click("G  Entrar ou criar com Google")
            compose.waitFor("Não foi possível concluir o login Google.", substring = true)
            ShadowCredentialManager.googleAccount = "google-user@example.com"
            click("G  Entrar ou criar com Google")
            compose.waitFor("Visão geral", substring = true)
        }
    }

    @Test
    fun definePasswordFromTheNotebookGivesAGoogleAccountAPassword() {
        val auth = TestAccounts.fresh()
        auth.signInWithCredential(GoogleAuthProvider.getCredential(StubAuthBackend.googleIdTokenFor("google-pw@example.com"), null))
        // Marks this Google session as kept, so the start opens the notebook straight away.
        SessionProtection.remember(context, auth.currentUser!!.uid, true)
        start().use {
            compose.waitFor("Visão geral", substring = true)
            compose.onNodeWithContentDescription("Definir senha da conta").performClick()
            compose.waitFor("Definir senha do meu login", substring = true)
            compose.onNodeWithText("Nova senha").performTextInput("senha-google-1")
            compose.onNodeWithText("Confirmar senha").performTextInput("senha-google-2")
            click("Definir senha")
            compose.waitFor("As senhas não conferem.", substring = true)
            // 7 characters is below the minimum of 8, so the matching pair is still refused.
            compose.onNodeWithText("Nova senha").performTextReplacement("curta12")
            compose.onNodeWithText("Confirmar senha").performTextReplacement("curta12")
            click("Definir senha")
            compose.waitFor("Use uma senha entre 8 e 128 caracteres.", substring = true)
            compose.onNodeWithText("Nova senha").performTextReplacement("senha-google-1")
            compose.onNodeWithText("Confirmar senha").performTextReplacement("senha-google-1")
            click("Definir senha")
            compose.waitFor("Senha definida na mesma conta. Você já pode entrar com e-mail e senha.", substring = true)
        }
        // The new password works for e-mail login on the same account, even after the activity
        // closed.
        assertTrue(auth.signInWithEmailAndPassword("google-pw@example.com", "senha-google-1").isSuccessful)
    }
}
