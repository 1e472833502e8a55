package br.com.daltetro.app

import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.test.core.app.ApplicationProvider
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.StubAuthBackend
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import stubs.LedgerServer
import stubs.NotebookServer

/** Accounts on the sign-in stand-in and the stub servers, for tests that start from MainActivity. */
object TestAccounts {
    val context get() = ApplicationProvider.getApplicationContext<android.app.Application>()

    fun auth(): FirebaseAuth = FirebaseSetup.auth(context)

    /** Servers up and nobody signed in: the app starts on its login screen. */
    fun fresh(): FirebaseAuth {
        NotebookServer.start()
        LedgerServer.start()
        return auth().apply { signOut() }
    }

    /** A verified e-mail account, signed in and kept connected, so MainActivity opens its notebook. */
    fun signedIn(email: String, password: String = "senha-forte-1"): String {
        val auth = fresh()
        if (runCatching { auth.createUserWithEmailAndPassword(email, password).result }.isSuccess) {
            auth.currentUser!!.sendEmailVerification()
            StubAuthBackend.applyActionLink(StubAuthBackend.latestLink(email)!!)
        }
        auth.signInWithEmailAndPassword(email, password)
        val uid = auth.currentUser!!.uid
        SessionProtection.remember(context, uid, true)
        return uid
    }
}

/** Waits until a node shows [text], exactly or as part of its text. */
fun ComposeTestRule.waitFor(text: String, substring: Boolean = false) =
    waitUntil(10_000) { onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }

/** A RemoteNotebookApi call as the signed-in user on another device; its token task answers on the main looper. */
fun <T> ComposeTestRule.remote(call: suspend RemoteNotebookApi.() -> T): T {
    var result: Result<T>? = null
    MainScope().launch { result = runCatching { RemoteNotebookApi(TestAccounts.auth()).call() } }
    waitUntil(10_000) { waitForIdle(); result != null }
    return result!!.getOrThrow()
}
