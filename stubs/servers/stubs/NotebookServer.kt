/*
 * Stand-in: the notebook server behind https://notebook-api.example (RemoteNotebookApi), which can't
 * be had here. It keeps one notebook per account (the uid of a bearer token StubTokens.verify
 * accepts) in memory, serves the paths, JSON names and error codes RemoteNotebookApi and
 * NotebookHttpError use, and hands the billing, InfinitePay and Pix paths to BillingDesk.
 */
package stubs

import br.com.daltetro.app.InstallmentMath
import com.google.firebase.auth.StubTokens
import com.sun.net.httpserver.HttpExchange
import java.net.URLDecoder
import java.time.Instant
import java.time.LocalDate
import java.time.temporal.ChronoUnit
import java.util.UUID
import org.json.JSONArray
import org.json.JSONObject

object NotebookServer {
    private class Client(val id: String, var name: String, var phone: String, var notes: String, var email: String, var revision: Int = 1, var active: Boolean = true)
    private class Sale(val id: String, val client: Client, val description: String, val total: Long, var entry: Long, var status: String = "active", var revision: Int = 1) {
        val createdAt: String = Instant.now().truncatedTo(ChronoUnit.SECONDS).toString()
    }
    private class Installment(val id: String, val sale: Sale, val number: Int, val due: String, var amount: Long)
    private class Payment(val id: String, val installment: Installment, val amount: Long, val method: String, val requestId: String, var reversalId: String? = null) {
        val paidAt: String = Instant.now().truncatedTo(ChronoUnit.SECONDS).toString()
    }
    private class Expense(val id: String, val description: String, val amount: Long, val date: String)
    private class Book(val id: String) {
        val clients = mutableListOf<Client>()
        val sales = mutableListOf<Sale>()
        val installments = mutableListOf<Installment>()
        val payments = mutableListOf<Payment>()
        val expenses = mutableListOf<Expense>()
        fun paid(item: Installment) = payments.filter { it.installment == item && it.reversalId == null }.sumOf { it.amount }
        fun remaining(item: Installment) = item.amount - paid(item)
        fun open(item: Installment) = item.sale.status == "active" && remaining(item) > 0
    }

    /** An answer other than 200: its status and the code NotebookHttpError reads. */
    private class Refusal(val status: Int, val code: String) : Exception(code)

    private val books = HashMap<String, Book>()
    private val methods = setOf("Pix", "Dinheiro", "Cartão", "Transferência", "Outro")

    fun start() = StubHttpsServer.register("notebook-api.example") { exchange -> exchange.use { serve(it) } }

    fun reset() = synchronized(books) { books.clear() }

    private fun serve(exchange: HttpExchange) {
        val (status, body) = try {
            answer(exchange)
        } catch (refusal: Refusal) {
            refusal.status to JSONObject().put("error", refusal.code)
        } catch (_: RuntimeException) {
            // Unreadable JSON, a bad date or a split InstallmentMath refuses.
            400 to JSONObject().put("error", "invalid_request")
        }
        val bytes = body.toString().toByteArray()
        exchange.responseHeaders.set("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    private fun answer(exchange: HttpExchange): Pair<Int, JSONObject> {
        val header = exchange.requestHeaders.getFirst("Authorization").orEmpty()
        val claims = StubTokens.verify(header.removePrefix("Bearer ")).takeIf { header.startsWith("Bearer ") }
            ?: throw Refusal(401, "unauthorized")
        val path = exchange.requestURI.path
        val query = exchange.requestURI.rawQuery.orEmpty().split('&').filter { '=' in it }.associate {
            URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8")
        }
        val text = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
        val body = if (text.isBlank()) JSONObject() else JSONObject(text)
        if (listOf("/v1/billing/", "/v1/infinitepay/", "/v1/pix/").any { path.startsWith(it) }) {
            return BillingDesk.handle(exchange.requestMethod, path, query, claims, body)
        }
        return synchronized(books) {
            val book = books.getOrPut(claims.uid) { Book("nb-" + claims.uid) }
            if (exchange.requestMethod == "GET" && path == "/v1/me") {
                200 to JSONObject().put("defaultNotebook", book.id).put("account", JSONObject().put("uid", claims.uid).put("email", claims.email))
            } else {
                if (query["notebook"] != book.id) throw Refusal(403, "notebook_not_authorized")
                route(book, claims.uid, exchange.requestMethod + " " + path, query, body)
            }
        }
    }

    private fun route(book: Book, uid: String, call: String, query: Map<String, String>, body: JSONObject): Pair<Int, JSONObject> {
        val limit = query["limit"]?.toIntOrNull()?.coerceIn(1, 100) ?: 100
        val offset = query["offset"]?.toIntOrNull()?.coerceAtLeast(0) ?: 0
        fun page(key: String, rows: List<JSONObject>) = 200 to JSONObject().put(key, JSONArray(rows.drop(offset).take(limit)))
        when (call) {
            "GET /v1/summary" -> {
                val sales = book.sales.filter { it.status == "active" }
                val paid = sales.sumOf { it.entry } + book.installments.filter { it.sale.status == "active" }.sumOf { book.paid(it) }
                return 200 to JSONObject().put("summary", JSONObject().put("clients", book.clients.count { it.active })
                    .put("sold_cents", sales.sumOf { it.total }).put("paid_cents", paid).put("expense_cents", book.expenses.sumOf { it.amount }))
            }
            "GET /v1/clients" -> return page("clients", book.clients.filter { it.active }.sortedBy { it.name.lowercase() }.map {
                JSONObject().put("id", it.id).put("name", it.name).put("phone", it.phone).put("notes", it.notes).put("email", it.email).put("revision", it.revision)
            })
            "GET /v1/sales" -> return page("sales", book.sales.asReversed().map {
                JSONObject().put("id", it.id).put("client_id", it.client.id).put("client_name", it.client.name).put("description", it.description)
                    .put("total_cents", it.total).put("entry_cents", it.entry).put("status", it.status).put("created_at", it.createdAt).put("revision", it.revision)
            })
            "GET /v1/receivables" -> return page("receivables", book.installments.filter { book.open(it) }.sortedBy { it.due }.map {
                JSONObject().put("id", it.id).put("sale_id", it.sale.id).put("client_id", it.sale.client.id).put("client_name", it.sale.client.name)
                    .put("phone", it.sale.client.phone).put("description", it.sale.description).put("number", it.number).put("due_date", it.due)
                    .put("remaining_cents", book.remaining(it))
            })
            "GET /v1/expenses" -> return page("expenses", book.expenses.asReversed().sortedByDescending { it.date }.map {
                JSONObject().put("id", it.id).put("description", it.description).put("amount_cents", it.amount).put("entry_date", it.date)
            })
            "GET /v1/payments" -> return page("payments", book.payments.asReversed().map {
                JSONObject().put("id", it.id).put("installment_id", it.installment.id).put("amount_cents", it.amount).put("method", it.method)
                    .put("paid_at", it.paidAt).put("reversal_id", it.reversalId ?: JSONObject.NULL)
            })
            "POST /v1/clients" -> {
                val name = text(body, "name")
                if (book.clients.count { it.active } >= 10 && !BillingDesk.isPremium(uid)) throw Refusal(403, "limit_of_10_clients")
                book.clients += Client(id(body), name, body.optString("phone").trim(), body.optString("notes").trim(), "")
            }
            "POST /v1/clients/update" -> {
                val client = client(book, body)
                if (body.optInt("revision") != client.revision) throw Refusal(409, "revision_conflict")
                client.name = text(body, "name")
                client.phone = body.optString("phone").trim()
                client.email = body.optString("email").trim()
                client.notes = body.optString("notes").trim()
                client.revision++
            }
            "POST /v1/clients/archive" -> {
                val client = client(book, body)
                if (book.installments.any { it.sale.client == client && book.open(it) }) throw Refusal(409, "pending_installments")
                client.active = false
            }
            "POST /v1/sales" -> {
                val client = client(book, body)
                val description = text(body, "description")
                val total = body.optLong("totalCents")
                val entry = body.optLong("entryCents")
                val count = body.optInt("installmentCount")
                if (entry < 0 || entry >= total) throw Refusal(400, "invalid_request")
                val parts = InstallmentMath.divide(total - entry, count)
                val dues = InstallmentMath.dueDates(LocalDate.parse(body.optString("firstDue")), count)
                val sale = Sale(id(body), client, description, total, entry)
                book.sales += sale
                parts.forEachIndexed { index, cents -> book.installments += Installment(UUID.randomUUID().toString(), sale, index + 1, dues[index], cents) }
            }
            "POST /v1/sales/cancel" -> {
                val sale = sale(book, body)
                // As the app states: only sales with no entry and no active payment can be cancelled.
                if (sale.status != "active" || sale.entry > 0 || activePayments(book, sale)) throw Refusal(409, "sale_not_cancellable")
                sale.status = "cancelled"
                sale.revision++
            }
            "POST /v1/sales/entry" -> {
                val sale = sale(book, body)
                val amount = body.optLong("amountCents")
                if (amount <= 0) throw Refusal(400, "invalid_request")
                if (sale.status != "active" || sale.entry > 0 || activePayments(book, sale)) throw Refusal(409, "entry_not_allowed")
                if (amount > sale.total) throw Refusal(409, "payment_exceeds_balance")
                // The rest is split again over the same installments, as if the entry had come with the sale.
                val items = book.installments.filter { it.sale == sale }.sortedBy { it.number }
                InstallmentMath.divide(sale.total - amount, items.size).forEachIndexed { index, cents -> items[index].amount = cents }
                sale.entry = amount
                sale.revision++
            }
            "POST /v1/payments" -> {
                val requestId = body.optString("requestId")
                if (requestId.isNotBlank() && book.payments.any { it.requestId == requestId }) return 200 to JSONObject().put("ok", true)
                val item = book.installments.find { it.id == body.optString("installmentId") } ?: throw Refusal(403, "installment_not_authorized")
                val amount = body.optLong("amountCents")
                val method = body.optString("method")
                if (amount <= 0 || method !in methods || item.sale.status != "active") throw Refusal(400, "invalid_request")
                if (amount > book.remaining(item)) throw Refusal(409, "payment_exceeds_balance")
                book.payments += Payment(id(body), item, amount, method, requestId)
            }
            "POST /v1/payments/reverse" -> {
                val payment = book.payments.find { it.id == body.optString("paymentId") } ?: throw Refusal(404, "payment_not_found")
                if (body.optString("reason").isBlank()) throw Refusal(400, "reason_required")
                if (payment.reversalId != null) throw Refusal(409, "already_reversed")
                // The payment stays in the history; its installment is open again for that amount.
                payment.reversalId = id(body)
            }
            "POST /v1/expenses" -> {
                val description = text(body, "description")
                val amount = body.optLong("amountCents")
                if (amount <= 0) throw Refusal(400, "invalid_request")
                book.expenses += Expense(id(body), description, amount, LocalDate.parse(body.optString("date")).toString())
            }
            else -> throw Refusal(404, "not_found")
        }
        return 200 to JSONObject().put("ok", true)
    }

    private fun id(body: JSONObject) = body.optString("id").ifBlank { UUID.randomUUID().toString() }

    private fun text(body: JSONObject, name: String) = body.optString(name).trim().ifEmpty { throw Refusal(400, "invalid_request") }

    private fun client(book: Book, body: JSONObject) =
        book.clients.find { it.active && it.id == body.optString("clientId") } ?: throw Refusal(403, "client_not_authorized")

    /** Edits carry the revision the app last read; an older one is refused. */
    private fun sale(book: Book, body: JSONObject): Sale {
        val sale = book.sales.find { it.id == body.optString("saleId") } ?: throw Refusal(404, "sale_not_found")
        if (body.optInt("revision") != sale.revision) throw Refusal(409, "revision_conflict")
        return sale
    }

    private fun activePayments(book: Book, sale: Sale) = book.payments.any { it.installment.sale == sale && it.reversalId == null }
}
