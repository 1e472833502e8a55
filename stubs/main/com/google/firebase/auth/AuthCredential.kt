// Stand-in for firebase-auth's AuthCredential, EmailAuthProvider and GoogleAuthProvider: a credential
// only carries what StubAuthBackend checks (e-mail and password, or a Google ID token).
package com.google.firebase.auth

class AuthCredential internal constructor(
    internal val providerId: String,
    internal val email: String?,
    internal val secret: String?
)

object EmailAuthProvider {
    @JvmStatic
    fun getCredential(email: String, password: String) = AuthCredential("password", email, password)
}

object GoogleAuthProvider {
    @JvmStatic
    fun getCredential(idToken: String?, accessToken: String?) = AuthCredential("google.com", null, idToken)
}
