/*
 * Runs Compose UI tests in MainActivity that swap in the account screens. The tests sign in with
 * stubbed accounts and check the dashboard totals, client search, client detail with a WhatsApp
 * charge, collection filters, costs, session restore and logout. A last test hosts the pilot entry
 * and the native legacy screen behind one remembered flag and walks back and forth between them.
 * show replaces the whole activity content, gone tests for a text's absence, and open must come
 * before signIn, because signIn types into the fields that open waits for.
 */
package br.com.daltetro.app

import android.content.Intent
import androidx.activity.compose.setContent
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.Dispatchers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

/** The legacy account screens, hosted in MainActivity over the ledger-sync.example stand-in (stubs/ledger-accounts.json). */
@OptIn(ExperimentalTestApi::class)
@RunWith(AndroidJUnit4::class)
class LegacyAccountTest {
    /**
     * The init block runs when JUnit constructs the test, before the rule launches the activity,
     * so each test starts from freshly reset accounts.
     */
    init {
        TestAccounts.fresh()
    }

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>(effectContext = Dispatchers.Main)

    /**
     * setContent replaces the whole composition, so any state remembered by the previous content
     * is lost.
     */
    private fun show(content: @Composable () -> Unit) = compose.runOnUiThread { compose.activity.setContent(content = content) }

    /**
     * True only when no node contains the text, even as part of a longer string.
     */
    private fun gone(text: String) = compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isEmpty()

    private fun open() {
        show { RealAccountScreen() }
        // Waiting for the sign-in text means start-up has finished. In the stale-session test,
        // that includes the saved cookie having been checked and cleared.
        compose.waitFor("Entrar na minha conta", substring = true)
    }

    private fun signIn(email: String, password: String) {
        compose.onNodeWithText("E-mail").performTextInput(email)
        compose.onNodeWithText("Senha").performTextInput(password)
        compose.onNodeWithText("Entrar na minha conta").performClick()
    }

    @Test
    fun loginShowsTotalsAndClientsAndSearchNarrowsThem() {
        open()
        signIn("ana@example.com", "senha-ana-1")
        compose.waitFor("Conta REAL", substring = true)
        compose.onNodeWithText("ana@example.com").assertExists()
        // Open installments of active sales: 80 + 80 + 90 + 90 + 70 (100 less 30 paid); overdue 80 + 70; today 90.
        listOf("R$ 410,00", "R$ 150,00", "R$ 90,00", "R$ 190,00", "3 clientes no caderno real").forEach { compose.onNodeWithText(it).assertExists() }
        compose.onNodeWithText("Clientes").performClick()
        // Unfiltered, the list shows all three clients and a count of three out of three.
        listOf("Maria Souza", "João Lima", "Carla Dias", "3 de 3 cliente(s)").forEach { compose.onNodeWithText(it).assertExists() }
        compose.onNodeWithText("Buscar cliente").performTextInput("mar")
        // A partial lower-case query narrows the list to one client while the total stays three.
        compose.onNodeWithText("1 de 3 cliente(s)").assertExists()
        compose.onNodeWithText("Maria Souza").assertExists()
        assertTrue(gone("João Lima") && gone("Carla Dias"))
    }

    @Test
    fun wrongPasswordShowsThe401MessageAndAStaleSessionIsDropped() {
        val context = TestAccounts.context
        // A cookie with the expected prefix but an unknown value is saved first. Opening the
        // screen must try it, get rejected and clear it.
        SecureSessionStore.save(context, "__Host-crediario=" + "x".repeat(40))
        open()
        assertNull(SecureSessionStore.load(context))
        signIn("ana@example.com", "senha-errada")
        // A rejected sign-in shows the 401 message and keeps the form on screen.
        compose.waitFor("E-mail ou senha incorretos, ou sessão encerrada.", substring = true)
        compose.onNodeWithText("Entrar na minha conta").assertExists()
    }

    @Test
    fun clientDetailListsOpenInstallmentsAndChargesOnWhatsApp() {
        open()
        signIn("ana@example.com", "senha-ana-1")
        compose.waitFor("Conta REAL", substring = true)
        compose.onNodeWithText("Clientes").performClick()
        compose.onNodeWithText("Maria Souza").performClick()
        // The detail screen is ready once the client's open balance appears: the two unpaid
        // installments total 160.
        compose.waitFor("Saldo aberto: R$ 160,00", substring = true)
        // Installment 1 is paid and the towels sale is cancelled: neither is listed.
        compose.onNodeWithText("Parcela 2 •", substring = true).assertExists()
        compose.onNodeWithText("Parcela 3 •", substring = true).assertExists()
        assertTrue(gone("Parcela 1 •") && gone("Toalhas"))
        compose.onNodeWithText("Enviar cobrança via WhatsApp", substring = true).performClick()
        // Robolectric records the started activity instead of launching it, so the intent can be
        // inspected.
        val intent = shadowOf(compose.activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        // The part before '?' holds the chat address built from the client's phone. The message
        // travels in the text query parameter.
        assertEquals("https://wa.me/5511987654321", intent.data.toString().substringBefore('?'))
        val text = intent.data!!.getQueryParameter("text")!!
        // Passing text as the assertion message prints the whole charge message if any expected
        // part is missing.
        assertTrue(text, "Total pendente: R$ 160,00" in text && "parcela 2" in text && "parcela 3" in text && "Chave Pix: ana@example.com" in text)
        assertFalse(text, "parcela 1," in text)
    }

    @Test
    fun collectionFiltersChangeTheCountAndCostsShowSaleCostsAndExpenses() {
        open()
        signIn("ana@example.com", "senha-ana-1")
        compose.waitFor("Conta REAL", substring = true)
        compose.onNodeWithText("Cobrar").performClick()
        // The default filter lists all five open installments. Overdue then shows two and today
        // one, matching the dashboard totals.
        compose.onNodeWithText("5 parcela(s) no filtro").assertExists()
        compose.onNodeWithText("Vencidos").performClick()
        compose.onNodeWithText("2 parcela(s) no filtro").assertExists()
        compose.onNodeWithText("Hoje").performClick()
        compose.onNodeWithText("1 parcela(s) no filtro").assertExists()
        compose.onNodeWithText("Custos").performClick()
        // Sale costs 165 + 100; expenses: the fuel only (the bags are voided, the entry is no expense).
        listOf("R$ 265,00", "R$ 45,00", "1 venda(s) sem custo registrado", "Total de custo: R$ 165,00").forEach { compose.onNodeWithText(it).assertExists() }
        // The expenses sit below the visible area, so the scrollable container is scrolled to them
        // before absences are checked.
        compose.onNode(hasScrollAction()).performScrollToNode(hasText("Gasolina"))
        assertTrue(gone("Sacolas") && gone("Entrada do perfume"))
    }

    @Test
    fun savedSessionIsRestoredAndLogoutClearsIt() {
        val context = TestAccounts.context
        open()
        signIn("bruno@example.com", "senha-bruno-2")
        compose.waitFor("Conta REAL", substring = true)
        // A successful sign-in stores the session cookie with its __Host- prefix.
        assertTrue(SecureSessionStore.load(context)!!.startsWith("__Host-crediario="))
        show {}
        // Clearing and re-showing the screen starts a new composition, so the account must come
        // back from the stored cookie rather than from remembered state.
        show { RealAccountScreen() }
        compose.waitFor("bruno@example.com", substring = true)
        compose.onNodeWithText("1 clientes no caderno real").assertExists()
        compose.onNodeWithContentDescription("Sair").performClick()
        // The icon opens a confirmation, and its Sair button performs the logout.
        compose.onNodeWithText("Sair").performClick()
        compose.waitFor("Entrar na minha conta", substring = true)
        // Logout also deletes the stored cookie.
        assertNull(SecureSessionStore.load(context))
    }

    @Test
    fun pilotEntryOpensTheNativeScreenWhichShowsInstallmentRows() {
        // demo counts taps on the test-mode entry.
        var demo = 0
        show {
            // The flag chooses between the pilot entry and the native screen, and onExit sets it
            // back to false.
            var legacy by remember { mutableStateOf(false) }
            if (legacy) LegacyValenzaNativeScreen(onExit = { legacy = false }) else PilotEntryScreen({ demo++ }, { legacy = true })
        }
        compose.onNodeWithText("Entrar no modo de teste").performClick()
        assertEquals(1, demo)
        compose.onNodeWithText("Consultar meus clientes de forma segura").performClick()
        compose.onNodeWithText("E-mail").performTextInput("ana@example.com")
        compose.onNodeWithText("Senha").performTextInput("senha-ana-1")
        compose.onNodeWithText("Entrar").performClick()
        // This line appears only after the native sign-in has loaded the account's clients, sales
        // and installments.
        compose.waitFor("3 clientes • 4 vendas • 8 parcelas", substring = true)
        compose.onNodeWithText("Pesquisar cliente").performTextInput("maria")
        assertTrue(gone("João Lima"))
        compose.onNodeWithText("Maria Souza").performClick()
        // Every installment of the active sale, paid or not, read-only.
        listOf("Parcela 1 •", "Parcela 2 •", "Parcela 3 •", "Saldo R$ 0,00").forEach { compose.onNodeWithText(it, substring = true).assertExists() }
        compose.onNodeWithText("← Voltar à lista").performClick()
        compose.onNodeWithText("Atualizar").performClick()
        compose.waitFor("Minha caderneta original", substring = true)
        compose.onNodeWithText("Sair").performClick()
        compose.waitFor("Entrar no seu crediário", substring = true)
        // Voltar calls onExit, so the host's flag returns the pilot entry screen.
        compose.onNodeWithText("Voltar").performClick()
        compose.onNodeWithText("Consultar meus clientes de forma segura").assertExists()
    }
}
