package br.com.daltetro.app

import android.app.Activity
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams

class PlayCheckout(
    private val activity: Activity,
    private val uid: String,
    private val onOffers: (List<PlayOffer>) -> Unit,
    private val onPurchases: (List<Pair<String, String>>) -> Unit,
    private val onStatus: (String) -> Unit
) {
    private var details = emptyMap<String, ProductDetails>()
    private val client: BillingClient = BillingClient.newBuilder(activity.applicationContext)
        .setListener { result, purchases ->
            when (result.responseCode) {
                BillingClient.BillingResponseCode.OK -> purchases?.let(::handlePurchases)
                BillingClient.BillingResponseCode.USER_CANCELED -> Unit
                else -> onStatus("Google Play: não foi possível concluir a compra. Código ${result.responseCode}.")
            }
        }
        .enablePendingPurchases(
            PendingPurchasesParams.newBuilder()
                .enableOneTimeProducts()
                .build()
        )
        .enableAutoServiceReconnection()
        .build()

    fun connect() {
        client.startConnection(object : BillingClientStateListener {
            override fun onBillingServiceDisconnected() {
                onStatus("Conexão com Google Play interrompida. Tente novamente.")
            }

            override fun onBillingSetupFinished(result: BillingResult) {
                if (result.responseCode != BillingClient.BillingResponseCode.OK) {
                    onStatus("Google Play indisponível neste aparelho. Instale o app pela Play Store para comprar.")
                    return
                }
                queryProducts()
                restore()
            }
        })
    }

    private fun queryProducts() {
        val subscription = QueryProductDetailsParams.Product.newBuilder()
            .setProductId("clientes_ilimitados_mensal")
            .setProductType(BillingClient.ProductType.SUBS)
            .build()
        val lifetime = QueryProductDetailsParams.Product.newBuilder()
            .setProductId("clientes_ilimitados_vitalicio")
            .setProductType(BillingClient.ProductType.INAPP)
            .build()
        val params = QueryProductDetailsParams.newBuilder()
            .setProductList(listOf(subscription, lifetime))
            .build()
        client.queryProductDetailsAsync(params) { result, query ->
            if (result.responseCode != BillingClient.BillingResponseCode.OK) {
                onStatus("A Play Store não conseguiu consultar os planos.")
                return@queryProductDetailsAsync
            }
            details = query.productDetailsList.associateBy { it.productId }
            onOffers(query.productDetailsList.map { product ->
                val price = if (product.productType == BillingClient.ProductType.SUBS) {
                    product.subscriptionOfferDetails?.firstOrNull()?.pricingPhases?.pricingPhaseList?.lastOrNull()?.formattedPrice
                } else {
                    product.oneTimePurchaseOfferDetails?.formattedPrice
                }
                PlayOffer(product.productId, price.orEmpty(), !price.isNullOrBlank())
            })
            if (details.isEmpty()) onStatus("Planos ainda não encontrados na Google Play Console.")
        }
    }

    fun buy(productId: String) {
        if (!client.isReady) {
            onStatus("Aguarde a conexão com a Play Store.")
            return
        }
        val product = details[productId] ?: run {
            onStatus("Produto não disponível no Google Play.")
            return
        }
        val offerToken = when (product.productType) {
            BillingClient.ProductType.SUBS -> product.subscriptionOfferDetails?.firstOrNull()?.offerToken
            else -> product.oneTimePurchaseOfferDetailsList?.firstOrNull()?.offerToken
        }
        if (product.productType == BillingClient.ProductType.SUBS && offerToken.isNullOrBlank()) {
            onStatus("Assinatura ainda não configurada na Google Play.")
            return
        }
        val productParams = BillingFlowParams.ProductDetailsParams.newBuilder()
            .setProductDetails(product)
            .apply { if (!offerToken.isNullOrBlank()) setOfferToken(offerToken) }
            .build()
        val params = BillingFlowParams.newBuilder()
            .setProductDetailsParamsList(listOf(productParams))
            .setObfuscatedAccountId(obfuscateUid(uid))
            .build()
        val launch = client.launchBillingFlow(activity, params)
        if (launch.responseCode != BillingClient.BillingResponseCode.OK) {
            onStatus("Google Play recusou iniciar a compra. Código ${launch.responseCode}.")
        }
    }

    private fun handlePurchases(purchases: List<Purchase>) {
        val validIds = listOf("clientes_ilimitados_mensal", "clientes_ilimitados_vitalicio")
        var hasPending = false
        val tokens = purchases.flatMap { purchase ->
            when (purchase.purchaseState) {
                Purchase.PurchaseState.PURCHASED -> purchase.products
                    .filter(validIds::contains)
                    .map { it to purchase.purchaseToken }
                Purchase.PurchaseState.PENDING -> {
                    hasPending = true
                    emptyList()
                }
                else -> emptyList()
            }
        }
        if (hasPending) onStatus("Pagamento pendente no Google Play; o plano só será liberado após confirmação.")
        if (tokens.isNotEmpty()) onPurchases(tokens.distinct())
    }

    fun restore() {
        if (!client.isReady) return
        listOf(BillingClient.ProductType.SUBS, BillingClient.ProductType.INAPP).forEach { type ->
            client.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder().setProductType(type).build()
            ) { result, purchases ->
                if (result.responseCode == BillingClient.BillingResponseCode.OK) {
                    handlePurchases(purchases)
                }
            }
        }
    }

    fun close() = client.endConnection()
}
