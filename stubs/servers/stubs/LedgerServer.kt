/*
 * Stand-in for https://ledger-sync.example, the legacy account server that can't be had: the paths,
 * JSON names, cookie and status codes LegacyValenzaApi uses. Accounts and their records come from
 * ledger-accounts.json in the folder named by the system property stub.dir; sessions live in memory.
 */
package stubs

import com.sun.net.httpserver.HttpExchange
import java.io.File
import java.security.MessageDigest
import java.security.SecureRandom
import java.time.LocalDate
import java.util.Base64
import java.util.concurrent.ConcurrentHashMap
import org.json.JSONArray
import org.json.JSONObject

object LedgerServer {
    private const val COOKIE = "__Host-crediario"
    private val sessions = ConcurrentHashMap<String, String>() // cookie value -> account e-mail

    fun start() = StubHttpsServer.register("ledger-sync.example") { exchange -> exchange.use(::handle) }

    private fun accounts(): List<JSONObject> {
        val all = JSONObject(File(System.getProperty("stub.dir"), "ledger-accounts.json").readText()).getJSONArray("accounts")
        return rows(all)
    }

    private fun rows(array: JSONArray) = List(array.length()) { array.getJSONObject(it) }

    private fun sha256(text: String) = MessageDigest.getInstance("SHA-256").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }

    private fun handle(exchange: HttpExchange) {
        val method = exchange.requestMethod
        val cookie = exchange.requestHeaders["Cookie"].orEmpty().flatMap { it.split(';') }.map { it.trim() }
            .firstOrNull { it.startsWith("$COOKIE=") }?.substringAfter('=')
        when ("$method ${exchange.requestURI.path}") {
            "POST /api/login" -> {
                val body = JSONObject(exchange.requestBody.readBytes().decodeToString())
                val account = accounts().firstOrNull {
                    it.getString("email").equals(body.optString("email"), ignoreCase = true) &&
                        it.getString("password_sha256") == sha256(it.getString("salt") + ":" + body.optString("password"))
                } ?: return reply(exchange, 401, "E-mail ou senha incorretos.")
                val token = Base64.getUrlEncoder().withoutPadding().encodeToString(ByteArray(32).also { SecureRandom().nextBytes(it) })
                sessions[token] = account.getString("email")
                exchange.responseHeaders.add("Set-Cookie", "$COOKIE=$token; Path=/; Secure; HttpOnly; SameSite=Strict")
                reply(exchange, 200, JSONObject().put("ok", true))
            }
            "GET /api/data" -> {
                val email = cookie?.let { sessions[it] } ?: return reply(exchange, 401, "Sessão encerrada.")
                reply(exchange, 200, dashboard(accounts().first { it.getString("email") == email }))
            }
            "POST /api/logout" -> {
                cookie?.let { sessions.remove(it) }
                reply(exchange, 200, JSONObject().put("ok", true))
            }
            else -> reply(exchange, 404, "Não encontrado.")
        }
    }

    // The account's records under the names LegacyDashboardData.parse reads: installments carry their
    // sale's client and description and the sum of their payments; dates are counted from today.
    private fun dashboard(account: JSONObject): JSONObject {
        val today = LocalDate.now()
        val clients = rows(account.getJSONArray("clients")).associateBy { it.getString("id") }
        val sales = rows(account.getJSONArray("sales")).associateBy { it.getString("id") }
        val payments = rows(account.getJSONArray("payments"))
        val installments = rows(account.getJSONArray("installments")).map { row ->
            val sale = sales.getValue(row.getString("sale_id"))
            JSONObject().put("id", row.getString("id")).put("sale_id", sale.getString("id"))
                .put("client_id", sale.getString("client_id")).put("name", clients.getValue(sale.getString("client_id")).getString("name"))
                .put("description", sale.getString("description")).put("due", today.plusDays(row.getLong("due_days")).toString())
                .put("number", row.getInt("number")).put("amount", row.getLong("amount"))
                .put("paid", payments.filter { it.getString("installment_id") == row.getString("id") }.sumOf { it.getLong("amount") })
        }
        val cash = rows(account.getJSONArray("cash_entries")).map { row ->
            val date = today.plusDays(row.getLong("days")).toString()
            JSONObject().put("id", row.getString("id")).put("kind", row.getString("kind")).put("category", row.getString("category"))
                .put("description", row.getString("description")).put("amount", row.getLong("amount")).put("entry_date", date)
                .put("voided_at", if (row.getBoolean("voided")) date else JSONObject.NULL)
        }
        return JSONObject().put("session", JSONObject().put("email", account.getString("email")))
            .put("clients", JSONArray(clients.values)).put("sales", JSONArray(sales.values))
            .put("installments", JSONArray(installments)).put("payments", account.getJSONArray("payments"))
            .put("costs", account.getJSONArray("costs")).put("cash_entries", JSONArray(cash))
            .put("settings", JSONObject().put("pix", account.getString("pix")))
    }

    private fun reply(exchange: HttpExchange, code: Int, error: String) = reply(exchange, code, JSONObject().put("error", error))

    private fun reply(exchange: HttpExchange, code: Int, body: JSONObject) {
        val bytes = body.toString().toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(code, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }
}
