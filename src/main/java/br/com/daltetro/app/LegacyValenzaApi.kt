/*
 * Talks to a JSON HTTP API and keeps its session cookie in memory. When a Context is given, the
 * cookie is also persisted through SecureSessionStore. login posts the credentials, captures the
 * cookie from the login response, then fetches dashboard data through reload, and
 * tryRestoreSession does the same with a stored cookie. Each public call runs on Dispatchers.IO
 * and reaches the server through readEndpoint. Failed login or restore clears the cookie both in
 * memory and in the store.
 */
package br.com.daltetro.app

import android.content.Context
import java.io.ByteArrayOutputStream
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

class LegacyValenzaApi(private val appContext: Context? = null) {
    private val base = "https://ledger-sync.example"
    /**
     * The cookie is loaded from the store only when a Context exists; otherwise it starts null, so
     * reload fails until login succeeds.
     */
    private var sessionCookie: String? = appContext?.let(SecureSessionStore::load)

    /**
     * Sends one request and parses the body as a JSONObject, throwing on non-2xx statuses or
     * oversized bodies.
     */
    private fun readEndpoint(path:String, method:String, body:String? = null): JSONObject {
        // Only HTTPS requests to the API host are allowed.
        run {
            val u = URL(base + path)
            require(u.protocol == "https" && u.host == "ledger-sync.example")
        }
        val con = (URL(base + path).openConnection() as HttpURLConnection)
        try {
            con.requestMethod = method; con.connectTimeout = 12000; con.readTimeout = 18000
            // Redirects are not followed, so a 3xx status falls outside 200..299 and throws.
            con.instanceFollowRedirects = false
            con.setRequestProperty("Accept", "application/json")
            con.setRequestProperty("Cache-Control", "no-store")
            if (method == "POST") con.setRequestProperty("Origin", base)
            sessionCookie?.let { con.setRequestProperty("Cookie", it) }
            if (body != null) { con.doOutput = true; con.setRequestProperty("Content-Type", "application/json; charset=utf-8"); con.outputStream.use { it.write(body.toByteArray()) } }
            val code = con.responseCode
            // A 401 becomes IllegalArgumentException with the credentials or session message; any
            // other status, such as 503, becomes IllegalStateException naming the code.
            if (code !in 200..299) throw when(code){401->IllegalArgumentException("E-mail ou senha incorretos, ou sessão encerrada.");else->IllegalStateException("Falha do servidor (HTTP $code). Tente novamente.")}
            if (path == "/api/login") {
                // Header names are matched ignoring case, and the null status-line key never
                // matches. Attributes after ';' are dropped, and the first value named
                // __Host-crediario wins.
                val newCookie = con.headerFields.filterKeys { it?.equals("Set-Cookie", true) == true }.values.flatMap { it ?: emptyList() }.map { it.substringBefore(';').trim() }.firstOrNull { it.startsWith("__Host-crediario=") }
                // The value must be 20 to 180 letters, digits, '_' or '-', or login fails before
                // anything is stored.
                require(newCookie != null && Regex("^__Host-crediario=[A-Za-z0-9_-]{20,180}$").matches(newCookie)) { "O servidor não confirmou a sessão de login." }
                sessionCookie = newCookie
                // Store errors are swallowed, so the in-memory session still works.
                appContext?.let { runCatching { SecureSessionStore.save(it, newCookie) } }
            }
            val bytes = con.inputStream.use { input ->
                val out = ByteArrayOutputStream(); val buf = ByteArray(16384)
                // Reads in 16 KiB chunks, and the running total must stay under 4,000,000 bytes,
                // so a body of exactly that size is rejected.
                while (true) { val read = input.read(buf); if (read < 0) break; require(out.size() + read < 4_000_000) { "Resposta do servidor maior que o limite." }; out.write(buf, 0, read) }
                out.toByteArray()
            }
            return JSONObject(String(bytes))
        } finally { con.disconnect() }
    }

    suspend fun login(email:String, password:String): LegacyDashboardData = withContext(Dispatchers.IO) {
        require(email.contains("@") && email.length <= 254 && password.isNotBlank() && password.length <= 128) { "Informe seu e-mail e senha." }
        // The old session is dropped first, so no stale cookie is sent with the credentials.
        sessionCookie = null; appContext?.let(SecureSessionStore::clear)
        try {
            readEndpoint("/api/login", "POST", JSONObject().put("email", email.trim()).put("password", password).toString())
            reload()
        } catch (error: Exception) {
            sessionCookie = null; appContext?.let(SecureSessionStore::clear); throw error
        }
    }
    suspend fun tryRestoreSession(): LegacyDashboardData? = withContext(Dispatchers.IO) {
        if (sessionCookie.isNullOrBlank()) return@withContext null
        // Any failure, network errors included, discards the session and returns null instead of
        // throwing.
        try { reload() } catch (_: Exception) { sessionCookie = null; appContext?.let(SecureSessionStore::clear); null }
    }
    suspend fun reload(): LegacyDashboardData = withContext(Dispatchers.IO) { require(!sessionCookie.isNullOrBlank()) { "Entre novamente para continuar." }; LegacyDashboardData.parse(readEndpoint("/api/data", "GET")) }
    /**
     * Server errors are ignored, and the finally block clears the local session either way.
     */
    suspend fun logout(): Unit = withContext(Dispatchers.IO) { try { if (sessionCookie != null) readEndpoint("/api/logout", "POST", "{}") } catch (_: Exception) {} finally { sessionCookie = null; appContext?.let(SecureSessionStore::clear) } }

}
