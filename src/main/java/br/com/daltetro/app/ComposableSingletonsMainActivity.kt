package br.com.daltetro.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

/**
 * Conteúdos fixos (textos de botões, títulos e rótulos) usados pelas telas da MainActivity.
 */
internal object ComposableSingletonsMainActivity {

    /**
     * The receiver type decides where each value can be passed. RowScope values are Material3
     * button content, LazyItemScope values are lazy list items, and plain ones fill slots such as
     * text field labels or dialog titles. Changing a receiver breaks every call site that uses it.
     */
    internal val continueButtonContent: @Composable RowScope.() -> Unit = { Text("Continuar") }

    /**
     * Several values repeat the same text ("Cancelar", "Voltar", "Arquivar"). Each is a separate
     * value, so editing one leaves the others unchanged.
     */
    internal val cancelButtonContent: @Composable RowScope.() -> Unit = { Text("Cancelar") }

    internal val backupPasswordLabel: @Composable () -> Unit = { Text("Senha do backup") }

    internal val notebookTitle: @Composable LazyItemScope.() -> Unit = { Text("Sua caderneta", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.headlineSmall) }

    internal val notebookIntro: @Composable LazyItemScope.() -> Unit = { Text("Anote vendas, receba parcelas e cobre pelo WhatsApp, mesmo sem internet.") }

    internal val addClientButtonContent: @Composable RowScope.() -> Unit = { Text("Cadastrar cliente") }

    internal val recentClientsTitle: @Composable LazyItemScope.() -> Unit = { Text("Clientes recentes", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium) }

    internal val editButtonContent: @Composable RowScope.() -> Unit = { Text("Editar") }

    internal val archiveButtonContent: @Composable RowScope.() -> Unit = { Text("Arquivar") }

    internal val addSaleButtonContent: @Composable RowScope.() -> Unit = { Text("+ Venda") }

    internal val chargeButtonContent: @Composable RowScope.() -> Unit = { Text("Cobrar") }

    internal val noSalesText: @Composable LazyItemScope.() -> Unit = { Text("Nenhuma venda ainda. Cadastre a primeira!") }

    /**
     * The error color sets this destructive action apart from the neutral "Cancelar" buttons.
     */
    internal val cancelSaleActionContent: @Composable RowScope.() -> Unit = { Text("Cancelar", color = MaterialTheme.colorScheme.error) }

    internal val receiveButtonContent: @Composable RowScope.() -> Unit = { Text("Receber") }

    internal val receiptButtonContent: @Composable RowScope.() -> Unit = { Text("Recibo") }

    /**
     * The error color marks the reversal as destructive, unlike the confirm button below.
     */
    internal val reverseButtonContent: @Composable RowScope.() -> Unit = { Text("Estornar", color = MaterialTheme.colorScheme.error) }

    internal val confirmReversalButtonContent: @Composable RowScope.() -> Unit = { Text("Confirmar estorno") }

    internal val reversalBackButtonContent: @Composable RowScope.() -> Unit = { Text("Voltar") }

    internal val reversalDialogTitle: @Composable () -> Unit = { Text("Estornar recebimento?") }

    internal val reversalReasonLabel: @Composable () -> Unit = { Text("Motivo da correção *") }

    internal val confirmCancelSaleButtonContent: @Composable RowScope.() -> Unit = { Text("Cancelar venda") }

    internal val cancelSaleBackButtonContent: @Composable RowScope.() -> Unit = { Text("Voltar") }

    internal val cancelSaleDialogTitle: @Composable () -> Unit = { Text("Cancelar venda?") }

    internal val confirmArchiveButtonContent: @Composable RowScope.() -> Unit = { Text("Arquivar") }

    internal val archiveBackButtonContent: @Composable RowScope.() -> Unit = { Text("Voltar") }

    internal val archiveDialogTitle: @Composable () -> Unit = { Text("Arquivar cliente?") }

    /**
     * This only shows the archiving rule as text; nothing in this value checks the client's
     * balance.
     */
    internal val archiveDialogText: @Composable () -> Unit = { Text("Somente clientes sem saldo em aberto podem ser arquivados. O histórico será preservado.") }

    internal val saveClientButtonContent: @Composable RowScope.() -> Unit = { Text("Salvar") }

    internal val clientFormCancelButtonContent: @Composable RowScope.() -> Unit = { Text("Cancelar") }

    internal val nameLabel: @Composable () -> Unit = { Text("Nome *") }

    internal val phoneLabel: @Composable () -> Unit = { Text("WhatsApp / telefone") }

    internal val notesLabel: @Composable () -> Unit = { Text("Observações") }

    internal val unlimitedPlanButtonContent: @Composable RowScope.() -> Unit = { Text("Conhecer plano ilimitado") }

    internal val saveSaleButtonContent: @Composable RowScope.() -> Unit = { Text("Salvar venda") }

    internal val saleFormCancelButtonContent: @Composable RowScope.() -> Unit = { Text("Cancelar") }

    internal val saleFormTitle: @Composable () -> Unit = { Text("Anotar venda") }

    internal val saleDescriptionLabel: @Composable () -> Unit = { Text("O que vendeu? *") }

    internal val saleTotalLabel: @Composable () -> Unit = { Text("Total em R$ (ex.: 120,50) *") }

    /**
     * This value only renders text. The range and date format it states are not enforced here.
     */
    internal val installmentCountLabel: @Composable () -> Unit = { Text("Número de parcelas (1 a 48)") }

    internal val firstDueDateLabel: @Composable () -> Unit = { Text("Primeiro vencimento (AAAA-MM-DD)") }

    internal val confirmReceiptButtonContent: @Composable RowScope.() -> Unit = { Text("Confirmar") }

    internal val receiveCancelButtonContent: @Composable RowScope.() -> Unit = { Text("Cancelar") }

    internal val receiveDialogTitle: @Composable () -> Unit = { Text("Registrar recebimento") }

    internal val receivedAmountLabel: @Composable () -> Unit = { Text("Recebido em R$") }

    internal val subscriptionsPendingButtonContent: @Composable RowScope.() -> Unit = { Text("Assinaturas: aguardando ativação segura") }
}
