// Stand-in for firebase-auth's FirebaseUser and UserInfo: a snapshot of a StubAuthBackend account,
// refreshed by reload() as in the SDK, with a cached ID token that getIdToken(true) renews.
package com.google.firebase.auth

import com.google.android.gms.tasks.Task

class FirebaseUser internal constructor(val uid: String) {
    var email: String? = null
        private set
    var isEmailVerified: Boolean = false
        private set
    var providerData: List<UserInfo> = emptyList()
        private set
    private var token: String? = null
    private var tokenExpires = 0L

    internal fun load() {
        val account = StubAuthBackend.account(uid)
        email = account.email
        isEmailVerified = account.verified
        providerData = account.providers.map(::UserInfo)
    }

    fun reload(): Task<Void> = authTask { load(); null }

    // Like the SDK, a cached token is reused until five minutes before it expires.
    fun getIdToken(forceRefresh: Boolean): Task<GetTokenResult> = authTask {
        if (forceRefresh || token == null || tokenExpires - System.currentTimeMillis() < 300_000) {
            val expires = System.currentTimeMillis() + StubTokens.LIFETIME_MS
            token = StubAuthBackend.idToken(uid, expires)
            tokenExpires = expires
        }
        GetTokenResult(token)
    }

    fun updatePassword(password: String): Task<Void> = authTask { StubAuthBackend.setPassword(uid, password); load(); null }

    fun linkWithCredential(credential: AuthCredential): Task<AuthResult> =
        authTask { StubAuthBackend.link(uid, credential); load(); AuthResult() }

    fun sendEmailVerification(): Task<Void> = authTask { StubAuthBackend.sendVerification(uid); null }
}

class UserInfo internal constructor(val providerId: String)
