/*
 * Stand-in for the device's Play Store billing service: under Robolectric no Play Store answers billing 8.0.0, so
 * setup fails and no offer, purchase or restore ever runs. This Robolectric shadow of BillingClientImpl (what
 * BillingClient.newBuilder(...).build() returns), registered in src/test/resources/robolectric.properties, answers
 * in its place with the library's own types: ProductDetails and Purchase are built from JSON by the library's parsing.
 * It sells the two plans at BillingDesk's prices and answers unpaid: a purchase flow hands the builder's
 * PurchasesUpdatedListener a PENDING purchase, kept for queryPurchasesAsync. Only test code sets nextPurchasePaid,
 * which makes the next purchase PURCHASED. Each application (each test) starts with no purchases.
 */
package stubs

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.ProductDetailsResponseListener
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesResponseListener
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryProductDetailsResult
import com.android.billingclient.api.QueryPurchasesParams
import java.util.UUID
import java.util.concurrent.ExecutorService
import org.json.JSONArray
import org.json.JSONObject
import org.robolectric.annotation.ClassName
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

@Implements(className = "com.android.billingclient.api.BillingClientImpl")
class PlayBillingService {
    private var onPurchases: PurchasesUpdatedListener? = null
    private var connected = false
    private val main = Handler(Looper.getMainLooper())
    private val ok = BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build()

    // The overload that build() takes with a listener and pending purchases enabled.
    @Implementation
    protected fun __constructor__(
        version: String?, pending: PendingPurchasesParams?, context: Context, listener: PurchasesUpdatedListener?,
        @ClassName("com.android.billingclient.api.zzb") alternativeBilling: Any?,
        @ClassName("com.android.billingclient.api.zzch") logger: Any?, executor: ExecutorService?, builder: BillingClient.Builder?
    ) {
        onPurchases = listener
        if (device !== context.applicationContext) {
            device = context.applicationContext
            purchases.clear()
        }
    }

    @Implementation
    protected fun startConnection(listener: BillingClientStateListener) {
        connected = true
        main.post { listener.onBillingSetupFinished(ok) }
    }

    @Implementation
    protected fun isReady(): Boolean = connected

    @Implementation
    protected fun endConnection() {
        connected = false
    }

    @Implementation
    protected fun queryProductDetailsAsync(params: QueryProductDetailsParams, listener: ProductDetailsResponseListener) {
        // zza() is the asked product list; each product's zza() is its id and zzb() its type.
        val sold = params.zza().filterIsInstance<QueryProductDetailsParams.Product>().filter { it.zzb() == typeOf(it.zza()) }.map { details(it.zza()) }
        main.post { listener.onProductDetailsResponse(ok, QueryProductDetailsResult.create(sold, emptyList())) }
    }

    @Implementation
    protected fun launchBillingFlow(activity: Activity, params: BillingFlowParams): BillingResult {
        // zzk() holds the ProductDetailsParams (zza() its product), zze() the obfuscated account id.
        val product = (params.zzk().first() as BillingFlowParams.ProductDetailsParams).zza()
        val state = if (nextPurchasePaid) 0 else 4 // the JSON's purchased and pending states
        nextPurchasePaid = false
        val purchase = Purchase(JSONObject().put("packageName", activity.packageName).put("productIds", JSONArray().put(product.productId))
            .put("purchaseTime", System.currentTimeMillis()).put("purchaseState", state).put("purchaseToken", UUID.randomUUID().toString())
            .put("obfuscatedAccountId", params.zze()).put("acknowledged", false).toString(), "")
        purchases += product.productType to purchase
        main.post { onPurchases?.onPurchasesUpdated(ok, listOf(purchase)) }
        return ok
    }

    @Implementation
    protected fun queryPurchasesAsync(params: QueryPurchasesParams, listener: PurchasesResponseListener) {
        // zza() is the asked product type.
        val owned = purchases.filter { it.first == params.zza() }.map { it.second }
        main.post { listener.onQueryPurchasesResponse(ok, owned) }
    }

    companion object {
        private const val MONTHLY = "clientes_ilimitados_mensal"
        private var device: Context? = null
        private val purchases = ArrayList<Pair<String, Purchase>>()

        /** Test code only: the next purchase flow ends PURCHASED instead of pending. */
        @Volatile
        var nextPurchasePaid = false

        private fun typeOf(productId: String) = when (productId) {
            MONTHLY -> BillingClient.ProductType.SUBS
            in BillingDesk.prices -> BillingClient.ProductType.INAPP
            else -> null
        }

        private fun details(productId: String): ProductDetails {
            val cents = BillingDesk.prices.getValue(productId)
            val phase = JSONObject().put("formattedPrice", "R$ %d,%02d".format(cents / 100, cents % 100))
                .put("priceAmountMicros", cents * 10_000L).put("priceCurrencyCode", "BRL")
            val json = JSONObject().put("productId", productId).put("type", typeOf(productId)).put("title", "Clientes ilimitados")
                .put("name", "Clientes ilimitados").put("description", "Cadastre clientes sem limite.")
            if (productId == MONTHLY) {
                json.put("subscriptionOfferDetails", JSONArray().put(JSONObject().put("basePlanId", "mensal").put("offerIdToken", "offer-$productId")
                    .put("offerTags", JSONArray()).put("pricingPhases", JSONArray().put(phase.put("billingPeriod", "P1M").put("recurrenceMode", 1).put("billingCycleCount", 0)))))
            } else {
                json.put("oneTimePurchaseOfferDetails", phase.put("offerIdToken", "offer-$productId"))
            }
            return ProductDetails::class.java.getDeclaredConstructor(String::class.java).apply { isAccessible = true }.newInstance(json.toString())
        }
    }
}
