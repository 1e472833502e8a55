/*
 * Turns the dashboard JSON reply into typed lists and totals. parse reads each top-level array in
 * turn (clients, sales, installments as bills, payments, costs, cash entries), then settings and
 * session. Every lookup falls back to a default, so missing keys or wrong-typed entries never
 * throw, and rows whose key id is blank are dropped. The built object then answers activeSales and
 * dueTotal by filtering its own lists on each read.
 */
package br.com.daltetro.app

import org.json.JSONArray
import org.json.JSONObject

data class LegacyDashboardData(
    val clients: List<LegacyClient>,
    val sales: List<LegacySale>,
    val bills: List<LegacyBill>,
    val paidTotal: Long,
    val pixKey: String = "",
    val costs: List<LegacySaleCost> = emptyList(),
    val cashEntries: List<LegacyCashEntry> = emptyList(),
    val session: LegacySession? = null,
) {
    /**
     * Recomputed on every read; the status match is exact, so "Active" or a blank status is left
     * out.
     */
    val activeSales: List<LegacySale>
        get() = sales.filter { it.status == "active" }

    // Outstanding amount of bills that still belong to an active sale.
    val dueTotal: Long
        get() {
            // The id set is built once, so each bill check is a set lookup. Example: bills
            // remaining 300 on active sale s1 and 200 on a non-active sale give 300.
            val activeSaleIds = activeSales.mapTo(mutableSetOf()) { it.id }
            // Bills with zero or negative remaining are skipped, so an overpaid bill never lowers
            // the total.
            return bills
                .filter { it.remaining > 0L && activeSaleIds.contains(it.saleId) }
                .sumOf { it.remaining }
        }

    companion object {
        /**
         * Missing or unconvertible money fields read as 0, so a row with no amount still parses.
         */
        private fun JSONObject.money(name: String): Long = optLong(name, 0L)

        /**
         * A missing or non-array key yields an empty array, so the matching loop runs zero times.
         */
        private fun JSONObject.parseArr(key: String): JSONArray = optJSONArray(key) ?: JSONArray()

        /**
         * An empty object yields empty lists, paidTotal 0, an empty pixKey and a null session.
         */
        fun parse(obj: JSONObject): LegacyDashboardData {
            val clients = obj.parseArr("clients")
            val clientItems = buildList {
                for (index in 0 until clients.length()) {
                    // A non-object entry becomes an empty object; its blank id gets it removed by
                    // the filter after the loop, and each array below uses the same pattern.
                    val item = clients.optJSONObject(index) ?: JSONObject()
                    add(
                        LegacyClient(
                            id = item.optString("id"),
                            name = item.optString("name"),
                            phone = item.optString("phone"),
                            email = item.optString("email"),
                        ),
                    )
                }
            }.filter { it.id.isNotBlank() }

            val sales = obj.parseArr("sales")
            val saleItems = buildList {
                for (index in 0 until sales.length()) {
                    val item = sales.optJSONObject(index) ?: JSONObject()
                    add(
                        LegacySale(
                            id = item.optString("id"),
                            clientId = item.optString("client_id"),
                            description = item.optString("description"),
                            total = item.money("total"),
                            entry = item.money("entry"),
                            status = item.optString("status"),
                        ),
                    )
                }
            }.filter { it.id.isNotBlank() }

            // Bills come from the installments array; their total is read from amount, and number
            // defaults to 0 when absent.
            val installments = obj.parseArr("installments")
            val billItems = buildList {
                for (index in 0 until installments.length()) {
                    val item = installments.optJSONObject(index) ?: JSONObject()
                    add(
                        LegacyBill(
                            id = item.optString("id"),
                            saleId = item.optString("sale_id"),
                            clientId = item.optString("client_id"),
                            name = item.optString("name"),
                            description = item.optString("description"),
                            due = item.optString("due"),
                            number = item.optInt("number"),
                            total = item.money("amount"),
                            paid = item.money("paid"),
                        ),
                    )
                }
            }.filter { it.id.isNotBlank() }

            val payments = obj.parseArr("payments")
            // Only amount is read; entries that are not objects or lack amount add 0. Example:
            // [{amount:500},{amount:250},"x"] gives 750.
            val paidTotal = buildList {
                for (index in 0 until payments.length()) {
                    add(payments.optJSONObject(index)?.optLong("amount", 0L) ?: 0L)
                }
            }.sum()

            // Cost rows are keyed by sale_id, so rows without one are dropped; complete is true
            // only for the integer 1.
            val costsArr = obj.parseArr("costs")
            val costItems = buildList {
                for (index in 0 until costsArr.length()) {
                    val item = costsArr.optJSONObject(index) ?: JSONObject()
                    add(
                        LegacySaleCost(
                            saleId = item.optString("sale_id"),
                            buy = item.money("buy_cost"),
                            freight = item.money("freight_cost"),
                            crossing = item.money("crossing_cost"),
                            other = item.money("other_cost"),
                            complete = item.optInt("complete", 0) == 1,
                        ),
                    )
                }
            }.filter { it.saleId.isNotBlank() }

            val cashArr = obj.parseArr("cash_entries")
            val cashItems = buildList {
                for (index in 0 until cashArr.length()) {
                    val item = cashArr.optJSONObject(index) ?: JSONObject()
                    // voided needs voided_at present, not JSON null and non-blank; the isNull
                    // check runs first, so an explicit null never counts as voided.
                    add(
                        LegacyCashEntry(
                            id = item.optString("id"),
                            kind = item.optString("kind"),
                            category = item.optString("category"),
                            description = item.optString("description"),
                            amount = item.money("amount"),
                            date = item.optString("entry_date"),
                            voided = !item.isNull("voided_at") && item.optString("voided_at").isNotBlank(),
                        ),
                    )
                }
            }.filter { it.id.isNotBlank() }

            // A missing settings object or pix field both end as an empty key.
            val pixKey = obj.optJSONObject("settings")?.optString("pix", "") ?: ""
            // The signed-in account, shown under the title; null when the reply has no session.
            val session = obj.optJSONObject("session")?.let { LegacySession(it.optString("email")) }

            // Each list keeps its source array's order after blank-key rows are removed.
            return LegacyDashboardData(
                clients = clientItems,
                sales = saleItems,
                bills = billItems,
                paidTotal = paidTotal,
                pixKey = pixKey,
                costs = costItems,
                cashEntries = cashItems,
                session = session,
            )
        }
    }
}
