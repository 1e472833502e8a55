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
import java.security.MessageDigest
import kotlinx.coroutines.launch

/**
 * Hashes the uid with SHA-256 and returns 64 lowercase hex characters; the same uid always gives
 * the same result. "%02x" keeps two digits per byte, so 10 becomes "0a" and -1 becomes "ff".
 */
fun obfuscateUid(uid: String): String {
    val digest = MessageDigest.getInstance("SHA-256")
        .digest(uid.toByteArray(Charsets.UTF_8))
    return digest.joinToString("") { "%02x".format(it) }
}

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
            server = api.billingStatus()
            status = "InfinitePay: liberação automática após confirmação oficial."
        } catch (e: Exception) {
            status = "Não foi possível consultar os planos: ${e.message}"
        }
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

        InfinitePaySection(
            api = api,
            currentPlan = server?.plan,
            onUpdated = {
                scope.launch {
                    // A failed refresh sets server to null, so the plan line falls back to free;
                    // onUpdated still runs.
                    server = runCatching { api.billingStatus() }.getOrNull()
                    onUpdated()
                }
            },
        )

        TextButton(
            onClick = onBack,
            modifier = Modifier.fillMaxWidth(),
        ) {
            Text("Voltar")
        }
    }
}
