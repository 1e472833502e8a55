// Stand-in for com.google.firebase:firebase-auth's FirebaseAuth (not served here): the members the
// app calls, over the in-memory accounts of StubAuthBackend. One instance per process, like the SDK.
package com.google.firebase.auth

import com.google.android.gms.tasks.Task
import com.google.firebase.FirebaseApp

class FirebaseAuth private constructor() {
    @Volatile
    var currentUser: FirebaseUser? = null
        private set

    fun signInWithEmailAndPassword(email: String, password: String): Task<AuthResult> =
        authTask { signIn(StubAuthBackend.passwordSignIn(email, password)) }

    fun createUserWithEmailAndPassword(email: String, password: String): Task<AuthResult> =
        authTask { signIn(StubAuthBackend.create(email, password)) }

    fun signInWithCredential(credential: AuthCredential): Task<AuthResult> =
        authTask { signIn(StubAuthBackend.credentialSignIn(credential)) }

    fun sendPasswordResetEmail(email: String): Task<Void> = authTask { StubAuthBackend.sendReset(email); null }

    fun signOut() {
        currentUser = null
    }

    private fun signIn(uid: String): AuthResult {
        currentUser = FirebaseUser(uid).also { it.load() }
        return AuthResult()
    }

    companion object {
        private val shared by lazy { FirebaseAuth() }

        // Like the SDK, it needs the default FirebaseApp (FirebaseApp.getInstance throws otherwise).
        @JvmStatic
        fun getInstance(): FirebaseAuth {
            FirebaseApp.getInstance()
            return shared
        }
    }
}
