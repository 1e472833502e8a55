/*
 * Runs Google Play purchases for the two plan products and reports everything through callbacks
 * rather than return values. connect() opens the billing connection, then loads product details
 * and restores existing purchases. The details are kept in a shared map and also turned into
 * PlayOffer lists for onOffers. buy() needs a ready client and loaded details to start the Play
 * flow; the client listener then routes the outcome to handlePurchases, which turns completed
 * purchases into product id and token pairs for onPurchases. BillingPurchaseScreen creates one
 * checkout per signed-in uid after the server plan lookup, forwards claims to the API, shows
 * status text, and closes the checkout when it leaves or the uid changes.
 */
package br.com.daltetro.app

import android.app.Activity
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import java.security.MessageDigest
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch

/**
 * Bound to one Activity, which launchBillingFlow needs, and to one uid, which is hashed into the
 * account id of every purchase.
 */
class PlayCheckout(
    private val activity: Activity,
    private val uid: String,
    private val onOffers: (List<PlayOffer>) -> Unit,
    private val onPurchases: (List<Pair<String, String>>) -> Unit,
    private val onStatus: (String) -> Unit
) {
    /**
     * Product details merged from each query reply by product id; it stays empty until a reply
     * arrives, and buy reports any id not in it as unavailable.
     */
    private var details = emptyMap<String, ProductDetails>()
    private val client: BillingClient = BillingClient.newBuilder(activity.applicationContext)
        .setListener { result, purchases ->
            when (result.responseCode) {
                // An OK result with a null purchase list does nothing; a cancel by the user is
                // silent, and any other code is shown with its number.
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
            // Only reports the drop; auto service reconnection is enabled on the builder.
            override fun onBillingServiceDisconnected() {
                onStatus("Conexão com Google Play interrompida. Tente novamente.")
            }

            override fun onBillingSetupFinished(result: BillingResult) {
                if (result.responseCode != BillingClient.BillingResponseCode.OK) {
                    onStatus("Google Play indisponível neste aparelho. Instale o app pela Play Store para comprar.")
                    return
                }
                // Both run only after a successful setup; restore also checks isReady itself, so
                // it can be called again later from outside.
                queryProducts()
                restore()
            }
        })
    }

    /**
     * Each successful reply re-emits offers for every product known so far, so onOffers can run
     * twice with a growing list; an offer is available only when its price is non-blank.
     */
    private fun queryProducts() {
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
        ) { result, query ->
            if (result.responseCode != BillingClient.BillingResponseCode.OK) {
                onStatus("A Play Store não conseguiu consultar os planos.")
                return@queryProductDetailsAsync
            }
            details = details + query.productDetailsList.associateBy { it.productId }
            onOffers(details.values.map { product ->
                val price = if (product.productType == BillingClient.ProductType.SUBS) {
                    product.subscriptionOfferDetails?.firstOrNull()?.pricingPhases?.pricingPhaseList?.lastOrNull()?.formattedPrice
                } else {
                    product.oneTimePurchaseOfferDetails?.formattedPrice
                }
                PlayOffer(product.productId, price.orEmpty(), !price.isNullOrBlank())
            })
            // This is checked after each reply, so an empty first reply shows the message even if
            // the second reply fills details later.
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
        // A subscription uses the token of its first offer and is refused without one; a one-time
        // product uses the token of its first one-time offer when present, and otherwise launches
        // without setOfferToken.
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
        // The account id sent to Play is the SHA-256 hex of the uid, not the uid itself.
        val params = BillingFlowParams.newBuilder()
            .setProductDetailsParamsList(listOf(productParams))
            .setObfuscatedAccountId(obfuscateUid(uid))
            .build()
        val launch = client.launchBillingFlow(activity, params)
        // OK here only means the Play flow started; the purchase result comes later through the
        // client listener.
        if (launch.responseCode != BillingClient.BillingResponseCode.OK) {
            onStatus("Google Play recusou iniciar a compra. Código ${launch.responseCode}.")
        }
    }

    /**
     * Keeps only PURCHASED purchases and only the two known product ids, pairing each with its
     * purchase token; PENDING purchases only raise a notice, and other states are dropped.
     * Example: a purchase listing mensal plus an unknown id gives one pair (mensal, token).
     * distinct drops repeated pairs, and onPurchases is skipped when none remain.
     */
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

    /**
     * Queries subscriptions and one-time purchases separately, and each OK reply goes through
     * handlePurchases on its own, so onPurchases can run once per type. Failed replies, and a
     * client that is not ready, are ignored silently.
     */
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

    /**
     * After this, isReady is false, so buy reports that it is waiting for the connection.
     */
    fun close() = client.endConnection()
}

/**
 * Hashes the uid with SHA-256 and returns 64 lowercase hex characters; the same uid always gives
 * the same result. "%02x" keeps two digits per byte, so 10 becomes "0a" and -1 becomes "ff".
 */
fun obfuscateUid(uid: String): String {
    val digest = MessageDigest.getInstance("SHA-256")
        .digest(uid.toByteArray(Charsets.UTF_8))
    return digest.joinToString("") { "%02x".format(it) }
}

/**
 * Plan purchase screen showing the server plan, a status line, the InfinitePay and Nubank Pix
 * sections and the Google Play buttons, with all state scoped to the current uid.
 */
@Composable
fun BillingPurchaseScreen(
    identity: FirebaseIdentity,
    api: RemoteNotebookApi,
    onBack: () -> Unit,
    onUpdated: () -> Unit,
) {
    // Requires the composition to be hosted in an Activity; any other context makes this cast
    // throw.
    val activity = LocalContext.current as Activity
    // Empty when nobody is signed in; the lookup effect then only shows the sign-in message, and
    // no checkout is created.
    val uid = identity.currentUser?.uid.orEmpty()
    // Keying on uid resets all screen state when the signed-in account changes.
    var server by remember(uid) {
        mutableStateOf<RemoteBillingStatus?>(null)
    }
    var offers by remember(uid) {
        mutableStateOf<List<PlayOffer>>(emptyList())
    }
    var status by remember(uid) {
        mutableStateOf("Conferindo planos e sua conta...")
    }
    var processing by remember(uid) {
        mutableStateOf(false)
    }
    val scope = rememberCoroutineScope()
    var checkout by remember(uid) {
        mutableStateOf<PlayCheckout?>(null)
    }

    // A failed refresh sets server to null, so the plan line falls back to free; onUpdated still
    // runs.
    val refreshPlan: () -> Unit = {
        scope.launch {
            server = runCatching { api.billingStatus() }.getOrNull()
            onUpdated()
        }
    }

    BackHandler(onBack = onBack)

    // Runs when the screen leaves or uid changes. Clearing after close stops a later dispose from
    // closing the same checkout twice.
    DisposableEffect(uid) {
        onDispose {
            checkout?.close()
            checkout = null
        }
    }

    // Restarts on a uid change and cancels the previous lookup. A blank uid skips the network
    // call.
    LaunchedEffect(uid) {
        if (uid.isBlank()) {
            status = "Entre novamente na sua conta."
            return@LaunchedEffect
        }
        try {
            // A failed lookup only sets the status; the checkout is still created below.
            server = api.billingStatus()
            status = "InfinitePay: liberação automática após confirmação oficial."
        } catch (e: Exception) {
            status = "Não foi possível consultar os planos: ${e.message}"
        }
        // Connected after the lookup, so the Google Play status replaces the line above; a screen
        // left during the lookup connects nothing.
        ensureActive()
        // Its callbacks write screen state directly, and each onStatus message overwrites whatever
        // status was showing.
        checkout = PlayCheckout(
            activity,
            uid,
            onOffers = { offers = it },
            onPurchases = { purchases ->
                scope.launch {
                    // Disables every Google Play button while claims run, so no new purchase can
                    // be started mid-claim.
                    processing = true
                    try {
                        // Claims run one by one; the first failure skips the remaining pairs and
                        // refreshPlan, and its message becomes the status.
                        purchases.forEach { (productId, token) -> api.claimPurchase(productId, token) }
                        status = "Compra confirmada pelo Google Play. Plano liberado."
                        refreshPlan()
                    } catch (e: Exception) {
                        status = e.message ?: "Não foi possível confirmar a compra."
                    } finally {
                        processing = false
                    }
                }
            },
            onStatus = { status = it },
        ).also { it.connect() }
    }

    Column(
        modifier =
            Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(20.dp),
        verticalArrangement = Arrangement.spacedBy(13.dp),
    ) {
        Text(
            text = "Planos Caderneta Fácil",
            style = MaterialTheme.typography.headlineMedium,
        )
        Text(
            text = "Sua conta: ${identity.currentUser?.email.orEmpty()}",
            style = MaterialTheme.typography.bodySmall,
        )
        // Null or any unrecognised plan shows the free tier.
        when (server?.plan) {
            "clientes_ilimitados_vitalicio" ->
                Text("Seu plano: Vitalício ativo")
            "clientes_ilimitados_mensal" ->
                Text("Seu plano: Mensal ativo")
            else ->
                Text("Seu plano: Grátis — até 10 clientes")
        }
        Text(status, style = MaterialTheme.typography.bodySmall)

        HorizontalDivider()

        ElevatedCard(modifier = Modifier.fillMaxWidth()) {
            Column(
                modifier = Modifier.padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                Text("InfinitePay", style = MaterialTheme.typography.titleLarge)
                Text("Liberação automática após confirmação oficial.")
            }
        }

        // Both payment sections call refreshPlan after their own updates, so the plan line and
        // onUpdated follow them.
        InfinitePaySection(
            api = api,
            activePlan = server?.plan,
            onUpdated = refreshPlan,
        )

        NubankPixSection(api = api, onUpdated = refreshPlan)

        ElevatedCard(modifier = Modifier.fillMaxWidth()) {
            Column(
                modifier = Modifier.padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                Text("Google Play", style = MaterialTheme.typography.titleLarge)
                // Buttons appear only for offers Play returned; with no offers the card shows just
                // its title.
                offers.forEach { offer ->
                    Button(
                        onClick = { checkout?.buy(offer.productId) },
                        enabled = offer.available && !processing,
                        modifier = Modifier.fillMaxWidth(),
                    ) {
                        // Any product id other than the lifetime one is labelled Mensal.
                        Text("Comprar ${if (offer.productId == "clientes_ilimitados_vitalicio") "Vitalício" else "Mensal"} · ${offer.price}")
                    }
                }
            }
        }

        TextButton(
            onClick = onBack,
            modifier = Modifier.fillMaxWidth(),
        ) {
            Text("Voltar")
        }
    }
}
