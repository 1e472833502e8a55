/*
 * Wraps an authenticated JSON-over-HTTPS client for a notebook backend: it reads the notebook,
 * handles billing and payment orders, and sends edits. Each public method goes through request,
 * which gets a Firebase ID token for the signed-in user, calls one fixed host on the IO
 * dispatcher, reads a size-capped body and either returns the parsed object or throws
 * NotebookHttpError. load must run first in practice, since it discovers the notebook id and the
 * revisions that the editing methods take as arguments. The class keeps no mutable state between
 * calls beyond the injected FirebaseAuth.
 */
package br.com.daltetro.app

import android.net.Uri
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import java.io.ByteArrayOutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.time.LocalDate
import java.util.UUID
import org.json.JSONArray
import org.json.JSONObject

/**
 * Cliente da API da nuvem.
 *
 * Todo pedido é autenticado com o token do Firebase e só vai ao endereço verificado.
 * As respostas são baixadas inteiras antes de usar, com teto de tamanho.
 */
class RemoteNotebookApi(private val auth: FirebaseAuth) {
    /**
     * Trailing slashes are trimmed so that paths, which all start with "/", join without a double
     * slash.
     */
    private val endpoint = "https://notebook-api.example".trimEnd('/')

    init {
        // Construction fails with IllegalArgumentException if the endpoint string ever differs
        // from the expected host.
        require(endpoint == "https://notebook-api.example") { "Endereço da API não verificado." }
    }

    /**
     * Bridges the Task callback into a coroutine. getIdToken(false) reuses the cached token unless
     * it has expired, and a failed task or a blank token both become one re-login error.
     */
    private suspend fun token(user: FirebaseUser): String = suspendCancellableCoroutine { cont ->
        user.getIdToken(false).addOnCompleteListener { task ->
            if (!cont.isActive) return@addOnCompleteListener
            val value = if (task.isSuccessful) task.result?.token else null
            if (!value.isNullOrBlank()) {
                cont.resume(value)
            } else {
                cont.resumeWithException(IllegalStateException("Faça login novamente para continuar."))
            }
        }
    }

    private suspend fun request(method: String, path: String, body: JSONObject? = null): JSONObject {
        // With no signed-in user this throws before any token or network work happens.
        val user = auth.currentUser ?: throw IllegalStateException("Entre na sua conta.")
        // The token is fetched on the caller's context, and only the blocking HTTP work moves to
        // Dispatchers.IO.
        val bearer = token(user)
        return withContext(Dispatchers.IO) {
            val url = URL(endpoint + path)
            // A path that changes the parsed scheme or host makes require throw before any
            // connection opens.
            require(url.protocol == "https" && url.host == "notebook-api.example")
            val connection = url.openConnection() as HttpURLConnection
            try {
                connection.requestMethod = method
                // With redirects off, a 3xx status reaches the error branch below and surfaces as
                // NotebookHttpError with that code.
                connection.instanceFollowRedirects = false
                connection.connectTimeout = 15_000
                connection.readTimeout = 20_000
                connection.setRequestProperty("Authorization", "Bearer $bearer")
                connection.setRequestProperty("Accept", "application/json")
                connection.setRequestProperty("Cache-Control", "no-store")
                if (body != null) {
                    connection.doOutput = true
                    connection.setRequestProperty("Content-Type", "application/json; charset=utf-8")
                    // Kotlin's toByteArray defaults to UTF-8, which matches the charset declared
                    // in Content-Type.
                    connection.outputStream.use { it.write(body.toString().toByteArray()) }
                }

                // Reading responseCode sends the request and blocks until the status line arrives
                // or a timeout fires.
                val status = connection.responseCode
                // errorStream can be null when the server sends no error body, so the copy below
                // is skipped and the buffer stays empty.
                val stream = if (status in 200..299) connection.inputStream else connection.errorStream
                val buffer = ByteArrayOutputStream()
                stream?.use { input ->
                    val chunk = ByteArray(8192)
                    while (true) {
                        val read = input.read(chunk)
                        if (read < 0) break
                        // Caps the body at 1,000,000 bytes, checked before each write. If 999,000
                        // bytes are buffered and an 8,192-byte chunk arrives, the limit is
                        // exceeded and IllegalArgumentException aborts the read.
                        require(buffer.size() + read <= 1_000_000) { "Resposta grande demais." }
                        buffer.write(chunk, 0, read)
                    }
                }
                // An empty or non-JSON body becomes an empty object, so errors then carry the
                // fallback code "erro_desconhecido" and successes yield an object with no keys.
                val response = runCatching { JSONObject(buffer.toString(Charsets.UTF_8.name())) }.getOrDefault(JSONObject())
                if (status !in 200..299) throw NotebookHttpError(status, response.optString("error", "erro_desconhecido"))
                response
            } finally {
                // Runs on success, on error statuses and on thrown exceptions alike.
                connection.disconnect()
            }
        }
    }

    /** Baixa todas as páginas disponíveis, com limite para memória previsível. */
    private suspend fun paged(path: String, key: String, query: String): JSONArray {
        // Fetches pages of 100 by offset and appends them to one array. With 250 records, offsets
        // 0, 100 and 200 are requested, and the third page returns 50 items, so the loop ends. An
        // exact multiple of 100 costs one extra request that returns an empty page.
        val all = JSONArray()
        var offset = 0
        // Offsets run from 0 to 1,000,000 in steps of 100, so at most 10,001 requests are made
        // before the error below.
        while (offset <= 1_000_000) {
            // query must already start with "?" because paging parameters are appended with "&".
            val body = request("GET", "$path$query&limit=100&offset=$offset")
            // A missing array key or any non-object entry aborts the whole load instead of
            // returning partial data.
            val page = body.optJSONArray(key) ?: throw IllegalStateException("Resposta incompleta ao carregar $key.")
            for (index in 0 until page.length()) {
                all.put(page.optJSONObject(index) ?: throw IllegalStateException("Registro inválido ao carregar $key."))
            }
            if (page.length() < 100) return all
            offset += 100
        }
        error("Caderneta muito grande para sincronizar integralmente. Contate o suporte.")
    }

    suspend fun load(): RemoteSnapshot {
        val me = request("GET", "/v1/me")
        // optString gives "" for a missing key, so the blank check also covers an account with no
        // default notebook.
        val book = me.optString("defaultNotebook").takeIf { it.isNotBlank() }
            ?: throw IllegalStateException("Sua caderneta não foi criada no servidor.")
        // Uri.encode percent-encodes the id so that reserved characters cannot split the query.
        val query = "?notebook=${Uri.encode(book)}"
        // The six fetches run one after another, and any failure aborts the whole snapshot.
        val summary = request("GET", "/v1/summary$query").optJSONObject("summary") ?: JSONObject()
        val clients = paged("/v1/clients", "clients", query)
        val sales = paged("/v1/sales", "sales", query)
        val bills = paged("/v1/receivables", "receivables", query)
        val expenses = paged("/v1/expenses", "expenses", query)
        val payments = paged("/v1/payments", "payments", query)
        return RemoteSnapshot(
            book,
            me.optJSONObject("account")?.optString("email").orEmpty(),
            clients.objects().map { RemoteClient(it.optString("id"), it.optString("name"), it.optString("phone"), it.optString("notes"), it.optString("email"), it.optInt("revision")) },
            sales.objects().map { RemoteSale(it.optString("id"), it.optString("client_id"), it.optString("client_name"), it.optString("description"), it.optLong("total_cents"), it.optLong("entry_cents"), it.optString("status"), it.optString("created_at"), it.optInt("revision")) },
            bills.objects().map { RemoteBill(it.optString("id"), it.optString("sale_id"), it.optString("client_id"), it.optString("client_name"), it.optString("phone"), it.optString("description"), it.optInt("number"), it.optString("due_date"), it.optLong("remaining_cents")) },
            expenses.objects().map { RemoteExpense(it.optString("id"), it.optString("description"), it.optLong("amount_cents"), it.optString("entry_date")) },
            payments.objects().map { RemotePayment(it.optString("id"), it.optString("installment_id"), it.optLong("amount_cents"), it.optString("method"), it.optString("paid_at"), !it.isNull("reversal_id")) },
            RemoteSummary(summary.optInt("clients"), summary.optLong("sold_cents"), summary.optLong("paid_cents"), summary.optLong("expense_cents")),
        )
    }

    /**
     * Non-object slots become empty objects, whose fields then read as "" or 0. Arrays from paged
     * never contain these, so the fallback matters only for arrays read directly from a response.
     */
    private fun JSONArray.objects(): List<JSONObject> = List(length()) { optJSONObject(it) ?: JSONObject() }

    suspend fun billingStatus(): RemoteBillingStatus {
        val response = request("GET", "/v1/billing/products")
        return RemoteBillingStatus(
            plan = response.optString("plan", "free"),
            purchaseEnabled = response.optBoolean("purchaseEnabled", false),
            validUntilMs = if (response.isNull("validUntilMs")) null else response.optLong("validUntilMs"),
            freeClientLimit = response.optInt("freeClientLimit", 10),
            status = response.optString("status", "unknown"),
        )
    }

    suspend fun claimPurchase(productId: String, purchaseToken: String) {
        val response = request("POST", "/v1/billing/claim", JSONObject().put("productId", productId).put("purchaseToken", purchaseToken))
        // Succeeds only when the server reports both ok and active as true. Any other answer,
        // including an empty body, throws.
        if (!response.optBoolean("ok", false) || !response.optBoolean("active", false)) {
            throw IllegalStateException("O Google Play ainda não confirmou este pagamento.")
        }
    }

    // ── Cobrança via InfinitePay ──

    private fun parseInfinitePayOrder(r: JSONObject) = InfinitePayOrder(
        orderId = r.optString("orderId"),
        productId = r.optString("productId"),
        amountCents = r.optInt("amountCents"),
        status = r.optString("status"),
        checkoutUrl = r.optString("checkoutUrl").takeIf { it.startsWith("https://") },
        createdAtMs = r.optLong("createdAtMs"),
    )

    suspend fun infinitePayConfig(): InfinitePayConfig {
        val r = request("GET", "/v1/infinitepay/config")
        // The numeric arguments are used only when the server omits those keys.
        return InfinitePayConfig(r.optBoolean("enabled"), r.optInt("monthlyCents", 600), r.optInt("lifetimeCents", 6900), r.optString("message"))
    }

    suspend fun infinitePayCreate(productId: String): InfinitePayOrder {
        val r = request("POST", "/v1/infinitepay/create", JSONObject().put("productId", productId))
        return parseInfinitePayOrder(r)
    }

    suspend fun infinitePayLatest(): InfinitePayOrder? {
        // Returns null when the response has no "order" object.
        val r = request("GET", "/v1/infinitepay/latest").optJSONObject("order") ?: return null
        return parseInfinitePayOrder(r)
    }

    suspend fun infinitePayStatus(orderId: String): InfinitePayOrder =
        parseInfinitePayOrder(request("GET", "/v1/infinitepay/status?orderId=${Uri.encode(orderId)}"))

    suspend fun nubankPixConfig(): NubankPixConfig {
        val r = request("GET", "/v1/pix/config")
        return NubankPixConfig(r.optBoolean("enabled"), r.optBoolean("admin"), r.optInt("monthlyPriceCents", 600), r.optInt("lifetimePriceCents", 6900))
    }

    private fun asPixOrder(r: JSONObject) = NubankPixOrder(
        r.optString("orderId"), r.optString("productId"), r.optInt("amountCents"),
        r.optString("status"), r.optString("copyPaste"), r.optString("receiverName"),
    )
    suspend fun nubankCreate(productId: String): NubankPixOrder =
        asPixOrder(request("POST", "/v1/pix/create", JSONObject().put("productId", productId)))
    suspend fun nubankStatus(orderId: String): NubankPixOrder =
        asPixOrder(request("GET", "/v1/pix/status?orderId=${Uri.encode(orderId)}"))
    /**
     * Returns the server's status string, or "pending" when the key is absent.
     */
    suspend fun nubankClaim(orderId: String): String =
        request("POST", "/v1/pix/claim", JSONObject().put("orderId", orderId)).optString("status", "pending")
    /**
     * A missing "orders" key yields an empty list rather than an error.
     */
    suspend fun nubankAdminOrders(): List<NubankPixAdminOrder> =
        request("GET", "/v1/pix/admin/orders").optJSONArray("orders").orEmpty().objects().map {
            NubankPixAdminOrder(it.optString("order_id"), it.optString("product_id"), it.optString("payer_email"), it.optInt("amount_cents"), it.optString("status"))
        }
    suspend fun nubankAdminApprove(orderId: String, bankReference: String): Boolean =
        request("POST", "/v1/pix/admin/approve", JSONObject().put("orderId", orderId).put("bankReference", bankReference.trim()).put("confirmed", true)).optBoolean("ok", false)
    suspend fun nubankCancel(orderId: String) {
        request("POST", "/v1/pix/cancel", JSONObject().put("orderId", orderId))
    }

    /**
     * Lets optional arrays feed objects() without null checks.
     */
    private fun JSONArray?.orEmpty() = this ?: JSONArray()

    suspend fun addClient(book: String, name: String, phone: String, notes: String) {
        // A fresh UUID is generated on every call, so retrying after a timeout sends a different
        // id than the first attempt.
        request("POST", "/v1/clients?notebook=${Uri.encode(book)}", JSONObject().put("id", UUID.randomUUID().toString()).put("name", name.trim()).put("phone", phone.trim()).put("notes", notes.trim()))
    }

    suspend fun updateClient(book: String, client: RemoteClient, name: String, phone: String, email: String, notes: String) {
        // The revision comes from the RemoteClient passed in, so it is the value read by the last
        // load.
        request("POST", "/v1/clients/update?notebook=${Uri.encode(book)}", JSONObject().put("clientId", client.id).put("revision", client.revision).put("name", name.trim()).put("phone", phone.trim()).put("email", email.trim()).put("notes", notes.trim()))
    }

    suspend fun archiveClient(book: String, clientId: String) {
        request("POST", "/v1/clients/archive?notebook=${Uri.encode(book)}", JSONObject().put("clientId", clientId))
    }

    suspend fun addSale(book: String, clientId: String, description: String, total: Long, entry: Long, installments: Int, firstDue: LocalDate) {
        // firstDue serializes as ISO yyyy-MM-dd. total and entry are sent unchanged as cents.
        request("POST", "/v1/sales?notebook=${Uri.encode(book)}", JSONObject().put("id", UUID.randomUUID().toString()).put("clientId", clientId).put("description", description.trim()).put("totalCents", total).put("entryCents", entry).put("installmentCount", installments).put("firstDue", firstDue.toString()))
    }

    suspend fun cancelSale(book: String, sale: RemoteSale) {
        request("POST", "/v1/sales/cancel?notebook=${Uri.encode(book)}", JSONObject().put("saleId", sale.id).put("revision", sale.revision))
    }

    suspend fun receive(book: String, installmentId: String, amount: Long, method: String) {
        // id and requestId are two independent UUIDs, both new on each call.
        request("POST", "/v1/payments?notebook=${Uri.encode(book)}", JSONObject().put("id", UUID.randomUUID().toString()).put("installmentId", installmentId).put("amountCents", amount).put("method", method).put("requestId", UUID.randomUUID().toString()))
    }

    suspend fun reversePayment(book: String, payment: RemotePayment, reason: String) {
        // Only the payment id is taken from the record; its revision is not sent.
        request("POST", "/v1/payments/reverse?notebook=${Uri.encode(book)}", JSONObject().put("id", UUID.randomUUID().toString()).put("requestId", UUID.randomUUID().toString()).put("paymentId", payment.id).put("reason", reason.trim()))
    }

    suspend fun addExpense(book: String, description: String, amount: Long) {
        // The date is the device's current date in its default time zone at call time.
        request("POST", "/v1/expenses?notebook=${Uri.encode(book)}", JSONObject().put("id", UUID.randomUUID().toString()).put("description", description.trim()).put("amountCents", amount).put("date", LocalDate.now().toString()))
    }

    suspend fun registerEntry(book: String, sale: RemoteSale, amount: Long) {
        // The entry is in cents and goes with the sale's revision, as cancelSale does.
        request("POST", "/v1/sales/entry?notebook=${Uri.encode(book)}", JSONObject().put("saleId", sale.id).put("revision", sale.revision).put("amountCents", amount))
    }
}
