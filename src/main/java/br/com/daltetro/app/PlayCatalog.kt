/*
 * Fetches display prices for the monthly subscription and the lifetime product from Google Play,
 * without purchasing. connect() opens the billing connection and, only if setup succeeds, sends
 * one query per product. Each successful reply merges its product id to formatted price pairs into
 * the shared catalog map and passes the whole map to onCatalog. onCatalog can therefore run once
 * per reply with a growing map, and it never runs if setup or both queries fail; close() ends the
 * connection.
 */
package br.com.daltetro.app

import android.content.Context
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.QueryProductDetailsParams

class PlayCatalog(
    context: Context,
    private val onCatalog: (Map<String, String>) -> Unit
) {
    /**
     * The purchase listener does nothing with updates; buying is not handled through this client.
     */
    private val client = BillingClient.newBuilder(context.applicationContext)
        .setListener { _, _ -> }
        .enablePendingPurchases(
            PendingPurchasesParams.newBuilder()
                .enableOneTimeProducts()
                .build()
        )
        .enableAutoServiceReconnection()
        .build()
    /**
     * Accumulates across both query callbacks; a later reply for the same id replaces the earlier
     * price.
     */
    private var catalog = emptyMap<String, String>()

    fun connect() {
        client.startConnection(object : BillingClientStateListener {
            override fun onBillingServiceDisconnected() = Unit
            override fun onBillingSetupFinished(result: BillingResult) {
                if (result.responseCode != BillingClient.BillingResponseCode.OK) return
                val subscription = QueryProductDetailsParams.Product.newBuilder()
                    .setProductId("clientes_ilimitados_mensal")
                    .setProductType(BillingClient.ProductType.SUBS)
                    .build()
                val lifetime = QueryProductDetailsParams.Product.newBuilder()
                    .setProductId("clientes_ilimitados_vitalicio")
                    .setProductType(BillingClient.ProductType.INAPP)
                    .build()
                // Play refuses one query that mixes product types, so each product is asked on its own.
                for (wanted in listOf(subscription, lifetime)) client.queryProductDetailsAsync(
                    QueryProductDetailsParams.newBuilder().setProductList(listOf(wanted)).build()
                ) { queryResult, details ->
                    if (queryResult.responseCode != BillingClient.BillingResponseCode.OK) return@queryProductDetailsAsync
                    catalog += (
                        details.productDetailsList.associate { product ->
                            val price = if (product.productType == BillingClient.ProductType.SUBS) {
                                // For a subscription the price is the last pricing phase of the
                                // first offer; a missing offer or phase yields an empty string
                                // through orEmpty.
                                product.subscriptionOfferDetails
                                    ?.firstOrNull()
                                    ?.pricingPhases
                                    ?.pricingPhaseList
                                    ?.lastOrNull()
                                    ?.formattedPrice
                            } else {
                                product.oneTimePurchaseOfferDetails?.formattedPrice
                            }.orEmpty()
                            product.productId to price
                        }
                    )
                    // Example: if the subscription reply arrives first, onCatalog gets a one-entry
                    // map, then a two-entry map once the lifetime reply adds its id.
                    onCatalog(catalog)
                }
            }
        })
    }

    fun close() = client.endConnection()
}
