/*
 * Stand-in: the billing desk of the notebook server stand-in (notebook-api.example can't be had).
 * NotebookServer hands it every request under /v1/billing/, /v1/infinitepay/ and /v1/pix/, with the
 * caller's verified token claims. It keeps orders and plans in memory and answers unpaid: no Play
 * Store answers here, so a Google Play claim is never confirmed; InfinitePay and Pix orders stay
 * pending (or claimed); an admin approval is refused while no transfer was seen. Only test code
 * marks an order paid, through markPaid. Settings (system properties): stub.pix.key and
 * stub.pix.name (the Pix receiver), stub.pix.admin (the admin's e-mail).
 */
package stubs

import com.google.firebase.auth.StubTokenClaims
import java.util.UUID
import org.json.JSONArray
import org.json.JSONObject

object BillingDesk {
    private const val LIFETIME = "clientes_ilimitados_vitalicio"
    internal val prices = mapOf("clientes_ilimitados_mensal" to 600, LIFETIME to 6900)

    private class Order(val id: String, val pix: Boolean, val uid: String, val email: String, val productId: String) {
        val amountCents = prices.getValue(productId)
        val createdAtMs = System.currentTimeMillis()
        var status = "pending"
        var bankReference: String? = null
    }

    private class Plan(val productId: String, val validUntilMs: Long?)

    private val orders = LinkedHashMap<String, Order>()
    private val plans = HashMap<String, Plan>()

    private val pixKey get() = System.getProperty("stub.pix.key", "marina.pix@example.com")
    private val pixName get() = System.getProperty("stub.pix.name", "Marina Lima")
    private fun isAdmin(claims: StubTokenClaims) =
        claims.emailVerified && claims.email.equals(System.getProperty("stub.pix.admin", "admin@example.com"), ignoreCase = true)

    @Synchronized
    fun handle(method: String, path: String, query: Map<String, String>, claims: StubTokenClaims, body: JSONObject): Pair<Int, JSONObject> {
        val uid = claims.uid
        return when ("$method $path") {
            "GET /v1/billing/products" -> {
                val plan = activePlan(uid)
                ok(JSONObject().put("plan", plan?.productId ?: "free").put("purchaseEnabled", false)
                    .put("validUntilMs", plan?.validUntilMs ?: JSONObject.NULL).put("freeClientLimit", 10)
                    .put("status", if (plan == null) "free" else "active"))
            }
            // No Play Store can be asked to verify the token, so the purchase stays unconfirmed.
            "POST /v1/billing/claim" ->
                if (body.optString("productId") !in prices || body.optString("purchaseToken").isBlank()) fail(400, "invalid_purchase")
                else ok(JSONObject().put("ok", false).put("active", false))
            "GET /v1/infinitepay/config" ->
                ok(JSONObject().put("enabled", true).put("monthlyCents", 600).put("lifetimeCents", 6900).put("message", ""))
            "POST /v1/infinitepay/create" -> create(false, claims, body)
            "GET /v1/infinitepay/latest" -> ok(JSONObject().put("order", orders.values.lastOrNull { !it.pix && it.uid == uid }?.json()))
            "GET /v1/infinitepay/status" -> own(false, uid, query["orderId"])?.let { ok(it.json()) } ?: fail(404, "order_not_found")
            "GET /v1/pix/config" -> ok(JSONObject().put("enabled", pixKey.isNotBlank()).put("admin", isAdmin(claims))
                .put("monthlyPriceCents", 600).put("lifetimePriceCents", 6900))
            "POST /v1/pix/create" -> create(true, claims, body)
            "GET /v1/pix/status" -> own(true, uid, query["orderId"])?.let { ok(it.json()) } ?: fail(404, "pix_order_not_found")
            "POST /v1/pix/claim" -> own(true, uid, body.optString("orderId"))?.let {
                if (it.status == "pending") it.status = "claimed"
                ok(JSONObject().put("status", it.status))
            } ?: fail(404, "pix_order_not_found")
            "POST /v1/pix/cancel" -> own(true, uid, body.optString("orderId"))?.let {
                if (it.status == "approved") return fail(409, "order_already_approved")
                it.status = "cancelled"
                ok(JSONObject().put("ok", true))
            } ?: fail(404, "pix_order_not_found")
            "GET /v1/pix/admin/orders" -> if (!isAdmin(claims)) fail(403, "admin_only") else ok(JSONObject().put("orders", JSONArray(
                orders.values.reversed().filter { it.pix && it.status in setOf("pending", "claimed") }.map {
                    JSONObject().put("order_id", it.id).put("product_id", it.productId).put("payer_email", it.email)
                        .put("amount_cents", it.amountCents).put("status", it.status)
                })))
            "POST /v1/pix/admin/approve" -> approve(claims, body)
            else -> fail(404, "not_found")
        }
    }

    /** True while [uid] holds a plan that was paid (through markPaid) and has not run out. */
    @Synchronized
    fun isPremium(uid: String): Boolean = activePlan(uid) != null

    /** Test code only: the payment of [orderId] arrived; the order reads paid (Pix: approved) and its plan starts. */
    @Synchronized
    fun markPaid(orderId: String) {
        val order = requireNotNull(orders[orderId]) { "No order $orderId" }
        order.status = if (order.pix) "approved" else "paid"
        if (activePlan(order.uid)?.productId == LIFETIME) return
        plans[order.uid] = Plan(order.productId, if (order.productId == LIFETIME) null else System.currentTimeMillis() + 30 * 86_400_000L)
    }

    private fun activePlan(uid: String) = plans[uid]?.takeIf { (it.validUntilMs ?: Long.MAX_VALUE) > System.currentTimeMillis() }

    private fun own(pix: Boolean, uid: String, orderId: String?) = orders[orderId]?.takeIf { it.pix == pix && it.uid == uid }

    private fun create(pix: Boolean, claims: StubTokenClaims, body: JSONObject): Pair<Int, JSONObject> {
        val productId = body.optString("productId")
        if (productId !in prices) return fail(400, "invalid_product")
        if (pix && pixKey.isBlank()) return fail(503, "pix_not_configured")
        if (activePlan(claims.uid)?.productId == LIFETIME) return fail(409, "already_lifetime")
        val order = Order(UUID.randomUUID().toString(), pix, claims.uid, claims.email, productId)
        orders[order.id] = order
        return ok(order.json())
    }

    // The desk sees no bank statement: only an order whose transfer arrived (markPaid) can be approved.
    private fun approve(claims: StubTokenClaims, body: JSONObject): Pair<Int, JSONObject> {
        if (!isAdmin(claims)) return fail(403, "admin_only")
        val order = orders[body.optString("orderId")]?.takeIf { it.pix } ?: return fail(404, "pix_order_not_found")
        val reference = body.optString("bankReference")
        if (!body.optBoolean("confirmed") || reference.isBlank() || order.status != "approved") return fail(409, "pix_manual_confirmation_required")
        if (orders.values.any { it !== order && it.bankReference == reference }) return fail(409, "bank_reference_already_used")
        order.bankReference = reference
        return ok(JSONObject().put("ok", true))
    }

    private fun Order.json(): JSONObject {
        val json = JSONObject().put("orderId", id).put("productId", productId).put("amountCents", amountCents)
            .put("status", status).put("createdAtMs", createdAtMs)
        return if (pix) json.put("copyPaste", pixPayload(this)).put("receiverName", pixName)
        else json.put("checkoutUrl", "https://checkout.infinitepay.io/pedido/$id")
    }

    /** A Pix "copia e cola" (BR Code): EMV fields id + two-digit length + value, closed by a CRC16 field. */
    private fun pixPayload(order: Order): String {
        fun field(id: String, value: String) = id + value.length.toString().padStart(2, '0') + value
        val amount = "${order.amountCents / 100}.${(order.amountCents % 100).toString().padStart(2, '0')}"
        val payload = field("00", "01") + field("01", "12") +
            field("26", field("00", "br.gov.bcb.pix") + field("01", pixKey)) +
            field("52", "0000") + field("53", "986") + field("54", amount) + field("58", "BR") +
            field("59", pixName.take(25)) + field("60", "SAO PAULO") +
            field("62", field("05", order.id.filter(Char::isLetterOrDigit).take(25))) + "6304"
        return payload + crc16(payload)
    }

    /** CRC-16/CCITT-FALSE (polynomial 0x1021, start 0xFFFF), four upper-case hex digits. */
    private fun crc16(text: String): String {
        var crc = 0xFFFF
        for (byte in text.toByteArray()) {
            crc = crc xor ((byte.toInt() and 0xFF) shl 8)
            repeat(8) { crc = if (crc and 0x8000 != 0) (crc shl 1 xor 0x1021) and 0xFFFF else crc shl 1 and 0xFFFF }
        }
        return crc.toString(16).uppercase().padStart(4, '0')
    }

    private fun ok(json: JSONObject) = 200 to json

    private fun fail(status: Int, code: String) = status to JSONObject().put("error", code)
}
