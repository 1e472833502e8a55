// Stand-in for Firebase ID-token checking (and the Google ID tokens the sign-in stand-ins hand out):
// tokens are HMAC-signed with a secret that lives only in this file, so the notebook server
// stand-in can check a bearer with StubTokens.verify.
package com.google.firebase.auth

import java.security.MessageDigest
import java.util.Base64
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

data class StubTokenClaims(val uid: String, val email: String, val emailVerified: Boolean)

object StubTokens {
    internal const val LIFETIME_MS = 3_600_000L
    private val key = SecretKeySpec("caderneta-stub-auth-token-key".toByteArray(), "HmacSHA256")

    /** The claims of a Firebase ID token signed here and not expired; null otherwise. */
    fun verify(token: String): StubTokenClaims? {
        val fields = open("firebase", token) ?: return null
        if (fields.size != 4 || (fields[3].toLongOrNull() ?: 0) < System.currentTimeMillis()) return null
        return StubTokenClaims(fields[0], fields[1], fields[2] == "true")
    }

    // kind.fields.signature, each part base64url; fields are joined by newlines (none holds one).
    internal fun seal(kind: String, fields: List<String>): String {
        val body = encode(kind) + "." + encode(fields.joinToString("\n"))
        return body + "." + Base64.getUrlEncoder().withoutPadding().encodeToString(mac(body))
    }

    internal fun open(kind: String, token: String): List<String>? {
        val parts = token.split('.')
        if (parts.size != 3 || parts[0] != encode(kind)) return null
        val signature = runCatching { Base64.getUrlDecoder().decode(parts[2]) }.getOrNull() ?: return null
        if (!MessageDigest.isEqual(signature, mac(parts[0] + "." + parts[1]))) return null
        return String(Base64.getUrlDecoder().decode(parts[1])).split('\n')
    }

    private fun encode(text: String) = Base64.getUrlEncoder().withoutPadding().encodeToString(text.toByteArray())

    private fun mac(body: String): ByteArray = Mac.getInstance("HmacSHA256").run { init(key); doFinal(body.toByteArray()) }
}
