// Stand-in for the Firebase Authentication service behind the firebase-auth stand-in: in-memory
// accounts per process (uid, e-mail, salted password hash, verified flag, providers), one-time
// action links mailed to an outbox folder (system property stub.auth.outbox, else a temp folder),
// and Google ID tokens for the credential-manager stand-in. Public calls are for tests: following a
// mailed link and getting a Google ID token.
package com.google.firebase.auth

import com.google.firebase.FirebaseApp
import java.io.File
import java.nio.file.Files
import java.security.MessageDigest
import java.security.SecureRandom
import java.util.UUID

object StubAuthBackend {
    internal class Account(val uid: String, val email: String) {
        var salt = ByteArray(0)
        var hash: ByteArray? = null
        var verified = false
        val providers = linkedSetOf<String>()
    }

    private val accounts = mutableMapOf<String, Account>()
    private val codes = mutableMapOf<String, Pair<String, String>>()
    private var mailCount = 0
    private val outbox: File by lazy {
        System.getProperty("stub.auth.outbox")?.let { File(it).apply { mkdirs() } }
            ?: Files.createTempDirectory("stub-auth-outbox").toFile()
    }

    /** Follows a mailed link: verifies the e-mail, or sets [newPassword] for a reset link. Each link works once. */
    @Synchronized
    fun applyActionLink(link: String, newPassword: String? = null) {
        val code = Regex("oobCode=([^&\\s]+)").find(link)?.groupValues?.get(1)
        val (mode, uid) = code?.let { codes[it] } ?: fail("ERROR_INVALID_ACTION_CODE", "The action code is invalid or was already used.")
        if (mode == "resetPassword") setPassword(uid, requireNotNull(newPassword) { "A reset link needs a new password." })
        else account(uid).verified = true
        codes.remove(code)
    }

    /** The link in the newest mail sent to [email], or null if none was sent. */
    @Synchronized
    fun latestLink(email: String): String? =
        outbox.listFiles { f -> f.name.endsWith(".eml") }.orEmpty().sortedBy { it.name }
            .map { it.readLines() }.lastOrNull { it.firstOrNull().equals("To: $email", ignoreCase = true) }
            ?.lastOrNull { it.startsWith("https://") }

    /** A Google ID token, as Google would sign it, for the Google account with this e-mail. */
    fun googleIdTokenFor(email: String): String =
        StubTokens.seal("google", listOf(email, (System.currentTimeMillis() + StubTokens.LIFETIME_MS).toString()))

    @Synchronized
    internal fun account(uid: String): Account =
        accounts[uid] ?: fail("ERROR_USER_NOT_FOUND", "There is no user record for this uid.")

    @Synchronized
    internal fun create(email: String, password: String): String {
        checkEmail(email)
        if (find(email) != null) fail("ERROR_EMAIL_ALREADY_IN_USE", "The email address is already in use by another account.")
        checkPassword(password)
        val account = newAccount(email)
        setPassword(account.uid, password)
        return account.uid
    }

    @Synchronized
    internal fun passwordSignIn(email: String, password: String): String {
        checkEmail(email)
        val account = find(email)
        val hash = account?.hash ?: fail("ERROR_INVALID_LOGIN_CREDENTIAL", "The supplied auth credential is incorrect.")
        if (!MessageDigest.isEqual(hash, hash(account.salt, password))) fail("ERROR_INVALID_LOGIN_CREDENTIAL", "The supplied auth credential is incorrect.")
        return account.uid
    }

    // A Google sign-in signs in the account with that e-mail, or creates it; Google vouches for the e-mail.
    @Synchronized
    internal fun credentialSignIn(credential: AuthCredential): String {
        if (credential.providerId == "password") return passwordSignIn(credential.email.orEmpty(), credential.secret.orEmpty())
        val fields = credential.secret?.let { StubTokens.open("google", it) }
        if (fields == null || fields.size != 2 || (fields[1].toLongOrNull() ?: 0) < System.currentTimeMillis()) {
            fail("ERROR_INVALID_CREDENTIAL", "The supplied auth credential is malformed or has expired.")
        }
        val account = find(fields[0]) ?: newAccount(fields[0])
        account.providers += "google.com"
        account.verified = true
        return account.uid
    }

    @Synchronized
    internal fun link(uid: String, credential: AuthCredential) {
        val account = account(uid)
        if (credential.providerId in account.providers) fail("ERROR_PROVIDER_ALREADY_LINKED", "User has already been linked to the given provider.")
        if (credential.providerId != "password") fail("ERROR_INVALID_CREDENTIAL", "The supplied auth credential is malformed or has expired.")
        if (find(credential.email.orEmpty()) != account) fail("ERROR_EMAIL_ALREADY_IN_USE", "The email address is already in use by another account.")
        setPassword(uid, credential.secret.orEmpty())
    }

    @Synchronized
    internal fun setPassword(uid: String, password: String) {
        checkPassword(password)
        val account = account(uid)
        account.salt = ByteArray(16).also { SecureRandom().nextBytes(it) }
        account.hash = hash(account.salt, password)
        account.providers += "password"
    }

    @Synchronized
    internal fun sendVerification(uid: String) = mail(account(uid), "verifyEmail")

    // Like Firebase with e-mail enumeration protection, an unknown address succeeds and gets no mail.
    @Synchronized
    internal fun sendReset(email: String) {
        checkEmail(email)
        find(email)?.let { mail(it, "resetPassword") }
    }

    @Synchronized
    internal fun idToken(uid: String, expires: Long): String {
        val account = account(uid)
        return StubTokens.seal("firebase", listOf(account.uid, account.email, account.verified.toString(), expires.toString()))
    }

    private fun find(email: String) = accounts.values.firstOrNull { it.email.equals(email.trim(), ignoreCase = true) }

    private fun newAccount(email: String) =
        Account(UUID.randomUUID().toString().replace("-", "").take(28), email.trim()).also { accounts[it.uid] = it }

    private fun mail(account: Account, mode: String) {
        val code = UUID.randomUUID().toString()
        codes[code] = mode to account.uid
        val link = "https://${FirebaseApp.getInstance().options.projectId}.firebaseapp.com/__/auth/action?mode=$mode&oobCode=$code"
        val subject = if (mode == "verifyEmail") "Verify your email" else "Reset your password"
        File(outbox, "%013d-%05d-%s.eml".format(System.currentTimeMillis(), ++mailCount, mode))
            .writeText("To: ${account.email}\nSubject: $subject\n\n$link\n")
    }

    private fun checkEmail(email: String) {
        if (!Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+").matches(email.trim())) fail("ERROR_INVALID_EMAIL", "The email address is badly formatted.")
    }

    private fun checkPassword(password: String) {
        if (password.length < 6) fail("ERROR_WEAK_PASSWORD", "The given password is invalid. [ Password should be at least 6 characters ]")
    }

    private fun hash(salt: ByteArray, password: String): ByteArray =
        MessageDigest.getInstance("SHA-256").run { update(salt); digest(password.toByteArray()) }

    private fun fail(code: String, message: String): Nothing = throw FirebaseAuthException(code, message)
}
