/*
 * Holds the app's fixed Portuguese UI text and icons as top-level composable lambdas that screens
 * and dialogs pass straight to Compose slot parameters. The receiver type decides where each value
 * fits. RowScope ones go into button content, ColumnScope ones are card bodies, LazyItemScope ones
 * are lazy-list items, and receiver-less ones suit titles, field labels, placeholders and icon
 * slots. Because each is a val, the same lambda instance is passed on every recomposition instead
 * of a new one being built at each call site.
 */
package br.com.daltetro.app

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Fingerprint
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Logout
import androidx.compose.material.icons.filled.PersonAdd
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * The RowScope receiver matches the content slot of Material 3 buttons, so these labels can be
 * passed as a button's content without any wrapping.
 */
internal val retryButtonLabel: @Composable RowScope.() -> Unit = { Text("Tentar novamente") }
internal val signOutButtonLabel: @Composable RowScope.() -> Unit = { Text("Sair da conta") }
/**
 * The second argument is the contentDescription that accessibility services read aloud, so it
 * names the action the icon stands for. The receiver-less type fits slots such as an IconButton
 * body or a top bar action.
 */
internal val refreshIcon: @Composable () -> Unit = { Icon(Icons.Default.Refresh, "Atualizar dados", tint = Teal) }
internal val setPasswordIcon: @Composable () -> Unit = { Icon(Icons.Default.Lock, "Definir senha da conta", tint = Deep) }
internal val biometricIcon: @Composable () -> Unit = { Icon(Icons.Default.Fingerprint, "Manter conectado e biometria", tint = Teal) }
internal val logoutIcon: @Composable () -> Unit = { Icon(Icons.Default.Logout, "Fechar aplicativo ou sair da conta", tint = Deep) }
/**
 * A LazyItemScope lambda can be given directly as the content of an item in a LazyColumn. The
 * section headers that set headlineSmall are the large ones. upcomingDueHeader and
 * paymentHistoryHeader leave the style unset, so they keep the default text style and read as
 * smaller sub-headers.
 */
internal val overviewHeader: @Composable LazyItemScope.() -> Unit = { Text("Visão geral", color = Deep, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.headlineSmall) }
internal val searchClientPlaceholder: @Composable () -> Unit = { Text("Buscar cliente, perfume ou telefone") }
internal val addClientLabel: @Composable RowScope.() -> Unit = { Text("+ Cliente") }
internal val addSaleLabel: @Composable RowScope.() -> Unit = { Text("+ Venda") }
internal val chargeLabel: @Composable RowScope.() -> Unit = { Text("Cobrar") }
internal val cashRegisterLabel: @Composable RowScope.() -> Unit = { Text("Caixa") }
internal val reportsLabel: @Composable RowScope.() -> Unit = { Text("Relatórios") }
/**
 * The prices are literal text and are not derived from any value in this file, so a price change
 * means editing this string.
 */
internal val plansLabel: @Composable RowScope.() -> Unit = { Text("Ver planos: R$ 6/mês ou R$ 69 vitalício") }
/**
 * The icon's contentDescription is null because the Text next to it already names the action. The
 * 8 dp Spacer sets the gap between icon and text, which newClientButtonContent and
 * newSaleButtonContent leave out.
 */
internal val addClientWithIconLabel: @Composable RowScope.() -> Unit = { Icon(Icons.Default.PersonAdd, null); Spacer(Modifier.width(8.dp)); Text("Cadastrar cliente") }
internal val upcomingDueHeader: @Composable LazyItemScope.() -> Unit = { Text("Próximos vencimentos", color = Deep, fontWeight = FontWeight.Bold) }
internal val noOpenInstallmentsText: @Composable ColumnScope.() -> Unit = { Text("Nenhuma parcela em aberto.", color = MutedText) }
/**
 * Empty states come in pairs. The ColumnScope text is the body that NotebookCard receives, and the
 * LazyItemScope val wraps it as a ready-made list item, so the same text can also be placed inside
 * a different card.
 */
internal val noOpenInstallmentsItem: @Composable LazyItemScope.() -> Unit = { NotebookCard(noOpenInstallmentsText) }
internal val myClientsHeader: @Composable LazyItemScope.() -> Unit = { Text("Meus clientes", color = Deep, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.headlineSmall) }
internal val searchByNamePlaceholder: @Composable () -> Unit = { Text("Buscar por nome ou telefone") }
internal val newClientButtonContent: @Composable RowScope.() -> Unit = { Icon(Icons.Default.Add, null); Text("Novo") }
internal val noClientsFoundText: @Composable ColumnScope.() -> Unit = { Text("Nenhum cliente encontrado.", color = MutedText) }
internal val noClientsFoundItem: @Composable LazyItemScope.() -> Unit = { NotebookCard(noClientsFoundText) }
internal val editLabel: @Composable RowScope.() -> Unit = { Text("Editar") }
internal val chargeWhatsAppLabel: @Composable RowScope.() -> Unit = { Text("Cobrar WhatsApp") }
internal val archiveLabel: @Composable RowScope.() -> Unit = { Text("Arquivar") }
/**
 * "Nova" here and "Novo" in newClientButtonContent differ only by grammatical gender. Reusing
 * one for the other changes the wording on screen.
 */
internal val newSaleButtonContent: @Composable RowScope.() -> Unit = { Icon(Icons.Default.Add, null); Text("Nova") }
internal val firstSaleHintText: @Composable ColumnScope.() -> Unit = { Text("Registre sua primeira venda.", color = MutedText) }
internal val firstSaleHintItem: @Composable LazyItemScope.() -> Unit = { NotebookCard(firstSaleHintText) }
internal val cancelSaleLabel: @Composable RowScope.() -> Unit = { Text("Cancelar venda") }
internal val installmentsHeader: @Composable LazyItemScope.() -> Unit = { Text("Parcelas e cobranças", color = Deep, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.headlineSmall) }
/**
 * Unlike the empty states, this hint is a LazyItemScope item on its own with no card around it,
 * set in the smaller bodySmall style. serverValuesHintText follows the same form.
 */
internal val whatsAppHintText: @Composable LazyItemScope.() -> Unit = { Text("O WhatsApp abre a mensagem para você conferir antes de enviar.", color = MutedText, style = MaterialTheme.typography.bodySmall) }
internal val noPendingChargesText: @Composable ColumnScope.() -> Unit = { Text("Nenhuma cobrança pendente.", color = MutedText) }
internal val noPendingChargesItem: @Composable LazyItemScope.() -> Unit = { NotebookCard(noPendingChargesText) }
internal val whatsAppLabel: @Composable RowScope.() -> Unit = { Text("WhatsApp") }
internal val receiveLabel: @Composable RowScope.() -> Unit = { Text("Receber") }
internal val addExpenseLabel: @Composable RowScope.() -> Unit = { Text("+ Despesa") }
/**
 * This empty-state text sets no color, so it draws in the surrounding content color rather than in
 * MutedText like the other empty states.
 */
internal val noExpensesText: @Composable ColumnScope.() -> Unit = { Text("Nenhuma despesa lançada.") }
internal val noExpensesItem: @Composable LazyItemScope.() -> Unit = { NotebookCard(noExpensesText) }
internal val financialReportsHeader: @Composable LazyItemScope.() -> Unit = { Text("Relatórios financeiros", color = Deep, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.headlineSmall) }
internal val shareSummaryLabel: @Composable RowScope.() -> Unit = { Text("Compartilhar resumo") }
internal val paymentHistoryHeader: @Composable LazyItemScope.() -> Unit = { Text("Histórico dos pagamentos", color = Deep, fontWeight = FontWeight.Bold) }
internal val reverseReceiptLabel: @Composable RowScope.() -> Unit = { Text("Estornar recebimento") }
internal val cashHeader: @Composable LazyItemScope.() -> Unit = { Text("Caixa", color = Deep, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.headlineSmall) }
internal val addExpenseButtonLabel: @Composable RowScope.() -> Unit = { Text("Adicionar despesa") }
internal val serverValuesHintText: @Composable LazyItemScope.() -> Unit = { Text("Os valores vêm da sua conta no servidor. Internet necessária.", color = MutedText, style = MaterialTheme.typography.bodySmall) }
internal val finishLabel: @Composable RowScope.() -> Unit = { Text("Concluir") }
/**
 * Receiver-less titles and texts fit dialog slots such as AlertDialog's title and text. The
 * matching confirm and cancel labels are RowScope button content.
 */
internal val accessSecurityTitle: @Composable () -> Unit = { Text("Segurança do acesso") }
internal val closeAppLabel: @Composable RowScope.() -> Unit = { Text("Fechar aplicativo") }
/**
 * Several vals below hold the same "Cancelar" text, one per dialog, so the wording of one dialog's
 * dismiss button can change without touching the others.
 */
internal val cancelDialogLabel: @Composable RowScope.() -> Unit = { Text("Cancelar") }
internal val closeAppConfirmTitle: @Composable () -> Unit = { Text("Fechar Caderneta Fácil?") }
internal val signOutDisconnectLabel: @Composable RowScope.() -> Unit = { Text("Sair da conta (desconectar)") }
internal val saveClientLabel: @Composable RowScope.() -> Unit = { Text("Salvar cliente") }
internal val cancelClientLabel: @Composable RowScope.() -> Unit = { Text("Cancelar") }
internal val addClientTitle: @Composable () -> Unit = { Text("Cadastrar cliente") }
internal val fullNameLabel: @Composable () -> Unit = { Text("Nome completo") }
internal val phoneWhatsAppLabel: @Composable () -> Unit = { Text("Telefone / WhatsApp") }
internal val notesLabel: @Composable () -> Unit = { Text("Observações") }
internal val saveChangesLabel: @Composable RowScope.() -> Unit = { Text("Salvar alterações") }
internal val cancelEditLabel: @Composable RowScope.() -> Unit = { Text("Cancelar") }
internal val editClientTitle: @Composable () -> Unit = { Text("Editar cliente") }
internal val nameLabel: @Composable () -> Unit = { Text("Nome") }
internal val whatsAppFieldLabel: @Composable () -> Unit = { Text("WhatsApp") }
internal val emailLabel: @Composable () -> Unit = { Text("E-mail") }
internal val notesFieldLabel: @Composable () -> Unit = { Text("Observações") }
internal val archiveClientLabel: @Composable RowScope.() -> Unit = { Text("Arquivar") }
internal val cancelArchiveLabel: @Composable RowScope.() -> Unit = { Text("Cancelar") }
internal val archiveClientTitle: @Composable () -> Unit = { Text("Arquivar cliente?") }
internal val saveSaleLabel: @Composable RowScope.() -> Unit = { Text("Salvar venda") }
internal val cancelSaleFormLabel: @Composable RowScope.() -> Unit = { Text("Cancelar") }
internal val newInstallmentSaleTitle: @Composable () -> Unit = { Text("Nova venda parcelada") }
internal val productDescriptionLabel: @Composable () -> Unit = { Text("Produto / descrição") }
/**
 * These labels only name the currency and mark the down payment as optional; nothing in this file
 * checks what is typed into the fields.
 */
internal val totalValueLabel: @Composable () -> Unit = { Text("Valor total (R$)") }
internal val downPaymentLabel: @Composable () -> Unit = { Text("Entrada (R$) — opcional") }
/**
 * The 1–48 range and the AAAA-MM-DD pattern (year, month, day) appear here only as label text. If
 * the form's accepted range or date format changes, these strings must be edited to match.
 */
internal val installmentCountLabel: @Composable () -> Unit = { Text("Número de parcelas (1–48)") }
internal val firstDueDateLabel: @Composable () -> Unit = { Text("1º vencimento (AAAA-MM-DD)") }
internal val confirmCancelLabel: @Composable RowScope.() -> Unit = { Text("Confirmar cancelamento") }
internal val backLabel: @Composable RowScope.() -> Unit = { Text("Voltar") }
internal val cancelSaleTitle: @Composable () -> Unit = { Text("Cancelar venda?") }
/**
 * The rule is stated to the user here only as text; nothing in this file applies it, so its
 * wording has to be kept in step with the actual cancellation behavior by hand.
 */
internal val cancelSaleRulesText: @Composable () -> Unit = { Text("Somente vendas sem entrada e sem pagamentos ativos podem ser canceladas. O histórico será mantido.") }
internal val confirmReceiptLabel: @Composable RowScope.() -> Unit = { Text("Confirmar recebimento") }
internal val cancelReceiptLabel: @Composable RowScope.() -> Unit = { Text("Cancelar") }
internal val receiveInstallmentTitle: @Composable () -> Unit = { Text("Receber parcela") }
internal val receivedAmountLabel: @Composable () -> Unit = { Text("Valor recebido (R$)") }
internal val closeLabel: @Composable RowScope.() -> Unit = { Text("Fechar") }
internal val setLoginPasswordTitle: @Composable () -> Unit = { Text("Definir senha do meu login") }
internal val newPasswordLabel: @Composable () -> Unit = { Text("Nova senha") }
internal val confirmPasswordLabel: @Composable () -> Unit = { Text("Confirmar senha") }
/**
 * The reversal dialog's labels sit beside reverseReceiptTitle and reasonRequiredText.
 * reasonRequiredText has no receiver, so it fits a text field's label or supporting-text slot as
 * well as a dialog body.
 */
internal val confirmReversalLabel: @Composable RowScope.() -> Unit = { Text("Confirmar estorno") }
internal val cancelReversalLabel: @Composable RowScope.() -> Unit = { Text("Cancelar") }
internal val reverseReceiptTitle: @Composable () -> Unit = { Text("Estornar recebimento?") }
internal val reasonRequiredText: @Composable () -> Unit = { Text("Motivo obrigatório") }
internal val saveExpenseLabel: @Composable RowScope.() -> Unit = { Text("Salvar despesa") }
internal val cancelExpenseLabel: @Composable RowScope.() -> Unit = { Text("Cancelar") }
internal val registerExpenseTitle: @Composable () -> Unit = { Text("Registrar despesa") }
internal val descriptionLabel: @Composable () -> Unit = { Text("Descrição") }
/**
 * Like totalValueLabel and receivedAmountLabel, this label always names R$, so reusing it for any
 * other amount field carries that currency wording along.
 */
internal val amountLabel: @Composable () -> Unit = { Text("Valor (R$)") }
