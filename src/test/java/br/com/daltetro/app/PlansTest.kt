package br.com.daltetro.app

import android.content.ClipboardManager
import android.content.Intent
import android.os.Looper
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.time.Duration
import kotlinx.coroutines.Dispatchers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import stubs.BillingDesk
import stubs.PlayBillingService

/** The plans screen, opened from the notebook's plans button, against the unpaid billing stand-in. */
@OptIn(ExperimentalTestApi::class)
@RunWith(AndroidJUnit4::class)
class PlansTest {
    /**
     * nanoTime keeps each test's address, and so its account and orders, apart from the others.
     */
    private val email = "plans-${System.nanoTime()}@example.com"

    init {
        TestAccounts.signedIn(email)
    }

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>(effectContext = Dispatchers.Main)

    private fun click(text: String) = compose.onNodeWithText(text).performScrollTo().performClick()

    /** After a click whose request disables its button: waits until the answer arrived. */
    private fun awaitEnabled(text: String) {
        // Idling first lets the click's request start and disable the button; polling before that
        // could see the button still enabled and return too early.
        compose.waitForIdle()
        compose.waitUntil(10_000) { SemanticsProperties.Disabled !in compose.onNodeWithText(text).fetchSemanticsNode().config }
    }

    private fun openPlans() {
        // The plans button shows only once the notebook has loaded, so it is waited for before the
        // click.
        compose.waitFor("Ver planos: R$ 6/mês ou R$ 69 vitalício")
        click("Ver planos: R$ 6/mês ou R$ 69 vitalício")
        // Play connects after the plan lookup, so its offers tell that the lookup is done.
        compose.waitFor("Comprar Mensal · R$ 6,00")
    }

    @Test
    fun playOffersBuyPendingAndAPaidPurchaseIsClaimedAtTheServer() {
        openPlans()
        compose.onNodeWithText("Seu plano: Grátis — até 10 clientes").assertExists()
        compose.onNodeWithText("Comprar Vitalício · R$ 69,00").assertExists()
        // The Pix admin section stays hidden for a user who isn't set as admin.
        assertTrue(compose.onAllNodesWithText("Administração Pix", substring = true).fetchSemanticsNodes().isEmpty())
        click("Comprar Mensal · R$ 6,00")
        compose.waitFor("Pagamento pendente no Google Play; o plano só será liberado após confirmação.")
        // Opened again, the plans screen restores the purchase that is still pending.
        click("Voltar")
        openPlans()
        compose.waitFor("Pagamento pendente no Google Play; o plano só será liberado após confirmação.")
        // The stub's next purchase comes back paid instead of pending, so the lifetime purchase is
        // sent to the server to claim.
        PlayBillingService.nextPurchasePaid = true
        click("Comprar Vitalício · R$ 69,00")
        // The server stand-in can't ask Google to verify the token, so it answers unconfirmed.
        compose.waitFor("O Google Play ainda não confirmou este pagamento.")
        // An unconfirmed claim leaves the user on the free plan.
        compose.onNodeWithText("Seu plano: Grátis — até 10 clientes").assertExists()
        click("Voltar")
        compose.waitFor("Visão geral")
    }

    @Test
    fun playCatalogGivesBothPlansWithTheirPrices() {
        var catalog = emptyMap<String, String>()
        // The callback replaces catalog with a map from product id to formatted price.
        val play = PlayCatalog(compose.activity) { catalog = it }
        play.connect()
        // The Play connection and its product query answer on the main looper, so it is run until
        // idle before the map is checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(mapOf("clientes_ilimitados_mensal" to "R$ 6,00", "clientes_ilimitados_vitalicio" to "R$ 69,00"), catalog)
        play.close()
    }

    @Test
    fun infinitePayOrderOpensOnlyAnAllowedCheckoutHost() {
        openPlans()
        compose.waitFor("Plano de 30 dias · R$ 6,00")
        click("Plano de 30 dias · R$ 6,00")
        compose.waitFor("Aguardando o pagamento na InfinitePay.")
        // The hosted checkout opens as a view intent outside the app, and the shadow keeps it for
        // checking its scheme and host.
        val opened = shadowOf(compose.activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("checkout.infinitepay.io", opened.data!!.host)
        compose.onNodeWithText("Finalize o pagamento na InfinitePay", substring = true).assertExists()
        // Unpaid: checking now keeps the order waiting.
        click("Já paguei, verificar agora")
        awaitEnabled("Já paguei, verificar agora")
        compose.onNodeWithText("Aguardando o pagamento na InfinitePay.").assertExists()
        // The server hands out only its own host, so a foreign or plain-http link goes through the screen's check directly.
        val message = mutableStateOf("")
        // The first link has the allowed host only as a prefix of a longer host, and the second
        // uses plain http; openCheckout refuses both.
        listOf("https://checkout.infinitepay.io.evil.example/pedido/1", "http://checkout.infinitepay.io/pedido/1").forEach {
            // Cleared each round, so the assertion proves this link set the message and not the
            // previous one.
            message.value = ""
            openCheckout(compose.activity, message, it)
            assertEquals("Link de pagamento não reconhecido. Compra bloqueada.", message.value)
        }
        // The earlier intent was already taken at the start of this test, so null here shows that
        // neither refused link started an activity.
        assertNull(shadowOf(compose.activity).nextStartedActivity)
    }

    @Test
    fun pixOrderShowsQrCopiesClaimsAndCancels() {
        openPlans()
        compose.waitFor("Pagar plano de R$ 6,00")
        click("Pagar plano de R$ 6,00")
        compose.waitFor("Pedido criado. Escolha qual plano você está pagando e escaneie o QR Code.")
        compose.onNodeWithText("Valor: R$ 6,00").assertExists()
        compose.onNodeWithText("Pedido: ", substring = true).assertExists()
        compose.onNodeWithContentDescription("QR Code Pix para pagar este plano").assertExists()
        click("Copiar Pix Copia e Cola")
        // The copy button puts the Pix code on the system clipboard, read back here as plain text.
        val code = compose.activity.getSystemService(ClipboardManager::class.java)!!.primaryClip!!.getItemAt(0).text.toString()
        // The code is checked for three fixed fragments; the code itself is given in the failure
        // message.
        assertTrue(code, code.startsWith("000201") && "br.gov.bcb.pix" in code && "54046.00" in code)
        click("Já fiz o Pix: solicitar conferência")
        // Asking for a check doesn't pay the order, so refreshing below leaves the same message.
        compose.waitFor("Conferência solicitada. Aguarde a verificação no Nubank.")
        click("Atualizar situação")
        awaitEnabled("Atualizar situação")
        compose.onNodeWithText("Conferência solicitada. Aguarde a verificação no Nubank.").assertExists()
        click("Cancelar proposta")
        // Cancelling drops the order, and the screen goes back to offering a new Pix payment.
        compose.waitFor("Proposta cancelada", substring = true)
        compose.onNodeWithText("Pagar plano de R$ 6,00").assertExists()
    }

    @Test
    fun adminListsPendingPixOrdersAndARefusedApprovalSaysWhy() {
        System.setProperty("stub.pix.admin", email)
        try {
            openPlans()
            compose.waitFor("Administração Pix — somente proprietário")
            click("Pagar plano de R$ 69,00")
            compose.waitFor("Pedido criado", substring = true)
            click("Atualizar pedidos Pix")
            // Each order in the list reads as e-mail, amount and status, so the new R$ 69,00 order
            // is found and opened by that text.
            compose.waitFor("$email • R$ 69,00 • pending")
            click("$email • R$ 69,00 • pending")
            compose.onNodeWithText("ID da transferência no Nubank").performScrollTo().performTextInput("E18236120202401011234s0000001")
            // Ticks the order's one checkbox before confirming; the server still refuses the
            // approval and the screen shows its reason.
            compose.onNode(isToggleable()).performScrollTo().performClick()
            click("Confirmar pagamento conferido")
            compose.waitFor("Confira o extrato Nubank e informe o ID da transação antes de liberar.")
        } finally {
            System.clearProperty("stub.pix.admin")
        }
    }

    @Test
    fun aPaidOrderFreesThePlanAndTheEleventhClient() {
        // Nothing here waits on the screen, because compose.remote calls the server directly.
        val book = compose.remote { load().notebookId }
        repeat(10) { n -> compose.remote { addClient(book, "Cliente $n", "", "") } }
        // The eleventh call on the free plan fails, and its error carries the server's code for
        // the limit.
        val refused = runCatching { compose.remote { addClient(book, "Cliente 11", "", "") } }.exceptionOrNull() as NotebookHttpError
        assertEquals("limit_of_10_clients", refused.code)
        // An order made earlier is picked up on entry (infinitePayLatest) and polled every 8 s.
        val order = compose.remote { infinitePayCreate("clientes_ilimitados_vitalicio") }
        openPlans()
        compose.waitFor("Aguardando o pagamento na InfinitePay.")
        BillingDesk.markPaid(order.orderId)
        // Moving the main looper's clock 8 seconds ahead fires the next poll without waiting in
        // real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8))
        compose.waitFor("Pagamento confirmado pela InfinitePay! Plano liberado.")
        compose.waitFor("Seu plano: Vitalício ativo")
        compose.remote { addClient(book, "Cliente 11", "", "") }
        // After the lifetime plan is confirmed the same request goes through: 10 clients plus this
        // one make 11.
        assertEquals(11, compose.remote { load().clients.size })
    }
}
