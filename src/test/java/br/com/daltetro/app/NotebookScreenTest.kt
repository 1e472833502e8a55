/*
 * Drives a signed-in user's notebook through MainActivity: adding, editing and archiving clients,
 * selling in installments, receiving and reversing payments, cancelling sales, recording expenses,
 * the free client limit and the WhatsApp charge link. Each test first waits for the empty
 * overview, then works through taps and typing, and uses compose.remote to change the server's
 * data behind the screen's back. The small helpers scroll before acting, so rows far down a tab
 * can be reached, and confirm limits its match to dialogs, so a dialog button is told apart from
 * the same label on the screen behind it.
 */
package br.com.daltetro.app

import android.content.Intent
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.time.LocalDate
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The signed-in user's notebook through MainActivity, over the notebook server stand-in. */
@OptIn(ExperimentalTestApi::class)
@RunWith(AndroidJUnit4::class)
// A text field in a dialog never idles on windows wider than 320dp (robolectric/robolectric#8460);
// the tall window keeps every row of a tab composed.
@Config(qualifiers = "w320dp-h1600dp")
class NotebookScreenTest {
    /**
     * A new random address per test instance gives each test its own account and an empty
     * notebook, which is what makes counts such as one or ten active clients hold.
     */
    private val email = "caderno-${UUID.randomUUID()}@example.com"

    init {
        TestAccounts.signedIn(email)
    }

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>(effectContext = Dispatchers.Main)

    /**
     * Counts the nodes whose text matches exactly, for example the Receber buttons, one per open
     * installment.
     */
    private fun count(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().size

    private fun click(text: String) = compose.onNodeWithText(text).performScrollTo().performClick()

    /**
     * Takes the first match, because a tab's name can show in more than one node.
     */
    private fun tab(name: String) = compose.onAllNodesWithText(name)[0].performScrollTo().performClick()

    private fun type(label: String, value: String) = compose.onNode(hasSetTextAction() and hasText(label)).performScrollTo().performTextReplacement(value)

    /**
     * A label such as Arquivar shows both on the row and in its confirmation dialog, so only the
     * node inside a dialog is clicked.
     */
    private fun confirm(label: String) = compose.onNode(hasText(label) and hasAnyAncestor(isDialog())).performClick()

    /**
     * Data added through compose.remote doesn't show until the refresh button reloads it, so the
     * caller names a text that proves the reload finished.
     */
    private fun refresh(expected: String) {
        compose.onNodeWithContentDescription("Atualizar dados").performClick()
        compose.waitFor(expected)
    }

    @Test
    fun clientIsAddedEditedAndNotArchivedWhileASaleIsOpen() {
        compose.waitFor("Nenhuma parcela em aberto.")
        compose.onNodeWithText(email).assertExists()
        click("+ Cliente")
        type("Nome completo", "Ana Souza")
        type("Telefone / WhatsApp", "(11) 98765-4321")
        confirm("Salvar cliente")
        tab("Clientes")
        compose.waitFor("Ana Souza")
        click("Editar")
        type("Nome", "Ana Souza Lima")
        confirm("Salvar alterações")
        compose.waitFor("Ana Souza Lima")
        // "Arquivar" shows at zero balance; a sale made meanwhile on another device opens installments.
        click("Arquivar")
        val book = compose.remote { load() }
        // 9000 cents over 3 installments opens a balance on the client while the archive dialog is
        // still on screen.
        compose.remote { addSale(book.notebookId, book.clients.single().id, "Perfume", 9000, 0, 3, LocalDate.now()) }
        // The confirm click reaches the server after the sale, so it is refused and the message
        // below shows.
        confirm("Arquivar")
        compose.waitFor("Existe dívida em aberto. Não é possível arquivar esse cliente.")
    }

    @Test
    fun saleInThreeInstallmentsIsReceivedReversedAndCancelled() {
        compose.waitFor("Nenhuma parcela em aberto.")
        // One client is added on the server; the refresh makes it selectable in the sale dialog.
        compose.remote { addClient(load().notebookId, "Bruno Reis", "", "") }
        refresh("Clientes ativos: 1")
        click("+ Venda")
        compose.onNode(hasText("Bruno Reis") and hasAnyAncestor(isDialog())).performClick()
        type("Produto / descrição", "Perfume")
        // R$ 300,00 in 3 installments makes each one R$ 100,00, so 100,01 is more than an
        // installment's balance and 100,00 pays one off exactly.
        type("Valor total (R$)", "300,00")
        type("Número de parcelas (1–48)", "3")
        type("1º vencimento (AAAA-MM-DD)", "2030-01-10")
        confirm("Salvar venda")
        compose.waitFor("A receber: R$ 300,00")
        tab("Parcelas")
        assertEquals(3, count("Receber"))
        compose.onAllNodesWithText("Receber")[0].performClick()
        type("Valor recebido (R$)", "100,01")
        confirm("Confirmar recebimento")
        compose.waitFor("O pagamento é maior que o saldo da parcela.")
        type("Valor recebido (R$)", "100,00")
        confirm("Confirmar recebimento")
        // One paid installment leaves 2 Receber buttons out of 3.
        compose.waitUntil(10_000) { count("Receber") == 2 }

        tab("Relatórios")
        click("Estornar recebimento")
        // The first confirm has no reason typed, so the screen asks for one before the reversal
        // goes through.
        confirm("Confirmar estorno")
        compose.waitFor("Informe o motivo do estorno.")
        type("Motivo obrigatório", "Pix devolvido")
        confirm("Confirmar estorno")
        compose.waitFor("ESTORNADO")
        tab("Parcelas")
        // The reversal reopens the paid installment, bringing the count back to 3.
        assertEquals(3, count("Receber"))

        tab("Vendas")
        click("Cancelar venda")
        confirm("Confirmar cancelamento")
        // Cancelling sets the sale's status to cancelled, and its entry reads R$ 0,00.
        compose.waitFor("Entrada: R$ 0,00 • cancelled")
        tab("Parcelas")
        compose.waitFor("Nenhuma cobrança pendente.")
    }

    @Test
    fun expenseNeedsAnAmount() {
        compose.waitFor("Nenhuma parcela em aberto.")
        tab("Caixa")
        click("Adicionar despesa")
        type("Descrição", "Sacolas")
        // The first save has only a description and is refused until an amount is typed.
        confirm("Salvar despesa")
        compose.waitFor("Informe o valor.")
        type("Valor (R$)", "12,50")
        confirm("Salvar despesa")
        compose.waitFor("Despesas: R$ 12,50")
        compose.onNodeWithText("Sacolas").assertExists()
        // With no sales received, the one R$ 12,50 expense drives the cash balance below zero.
        compose.onNodeWithText("Saldo do caixa: -R$ 12,50").assertExists()
    }

    @Test
    fun eleventhClientIsRefusedWithTheServersMessage() {
        compose.waitFor("Nenhuma parcela em aberto.")
        // Ten clients made on the server fill the free plan, so the eleventh typed on screen gets
        // the server's limit message.
        compose.remote { val book = load().notebookId; repeat(10) { addClient(book, "Cliente $it", "", "") } }
        refresh("Clientes ativos: 10")
        click("+ Cliente")
        type("Nome completo", "Décima Primeira")
        confirm("Salvar cliente")
        compose.waitFor("Você atingiu 10 clientes gratuitos. Abra Ver planos para contratar clientes ilimitados.")
    }

    @Test
    fun entrySplitsTheRestAndWhatsAppChargeListsTheOpenInstallments() {
        compose.waitFor("Nenhuma parcela em aberto.")
        compose.remote {
            val book = load().notebookId
            addClient(book, "Carla Dias", "(11) 98765-4321", "")
            // 30000 cents in 3 installments, first due on 2030-01-10.
            addSale(book, load().clients.single().id, "Colônia", 30000, 0, 3, LocalDate.of(2030, 1, 10))
        }
        refresh("Clientes ativos: 1")
        tab("Vendas")
        click("Registrar entrada")
        // An entry of R$ 90,00 leaves R$ 210,00, split into 3 installments of R$ 70,00 each.
        type("Valor (R$)", "90,00")
        confirm("Salvar entrada")
        compose.waitFor("Entrada: R$ 90,00 • active")
        tab("Clientes")
        click("Cobrar WhatsApp")
        // The charge button starts a view intent instead of sending anything, and the shadow
        // records it for these checks.
        val intent = shadowOf(compose.activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("wa.me", intent.data!!.host)
        // The phone (11) 98765-4321 becomes digits only with 55 in front: 5511987654321.
        assertEquals("/5511987654321", intent.data!!.path)
        val text = intent.data!!.getQueryParameter("text")!!
        // Months 1 to 3 give the due dates 10/01/2030, 10/02/2030 and 10/03/2030, each for R$
        // 70,00.
        for (month in 1..3) assertTrue(text, "• Colônia — parcela $month, 10/0$month/2030: *R$ 70,00*" in text)
        assertTrue(text, "Olá, Carla Dias!" in text && "Total pendente: R$ 210,00" in text)
    }
}
