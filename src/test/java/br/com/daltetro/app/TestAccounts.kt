package br.com.daltetro.app

import androidx.test.core.app.ApplicationProvider
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.StubAuthBackend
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
