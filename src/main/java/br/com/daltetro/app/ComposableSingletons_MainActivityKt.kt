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
internal object `ComposableSingletons$MainActivityKt` {

    /**
     * The receiver type decides where each value can be passed. RowScope values are Material3
     * button content, LazyItemScope values are lazy list items, and plain ones fill slots such as
     * text field labels or dialog titles. Changing a receiver breaks every call site that uses it.
     */
    internal val `lambda$_1884679471`: @Composable RowScope.() -> Unit = { Text("Continuar") }

    /**
     * Several values repeat the same text ("Cancelar", "Voltar", "Arquivar"). Each is a separate
     * value, so editing one leaves the others unchanged.
     */
    internal val `lambda$_712408672`: @Composable RowScope.() -> Unit = { Text("Cancelar") }

    internal val `lambda$_1353319114`: @Composable () -> Unit = { Text("Senha do backup") }

    internal val `lambda$1822678782`: @Composable LazyItemScope.() -> Unit = { Text("Sua caderneta", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.headlineSmall) }

    internal val `lambda$892483239`: @Composable LazyItemScope.() -> Unit = { Text("Anote vendas, receba parcelas e cobre pelo WhatsApp, mesmo sem internet.") }

    internal val `lambda$_1727964182`: @Composable RowScope.() -> Unit = { Text("Cadastrar cliente") }

    internal val `lambda$2033026851`: @Composable LazyItemScope.() -> Unit = { Text("Clientes recentes", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium) }

    internal val `lambda$_1394648343`: @Composable RowScope.() -> Unit = { Text("Editar") }

    internal val `lambda$_1208436960`: @Composable RowScope.() -> Unit = { Text("Arquivar") }

    internal val `lambda$_1461757420`: @Composable RowScope.() -> Unit = { Text("+ Venda") }

    internal val `lambda$_1739714666`: @Composable RowScope.() -> Unit = { Text("Cobrar") }

    internal val `lambda$_1039695453`: @Composable LazyItemScope.() -> Unit = { Text("Nenhuma venda ainda. Cadastre a primeira!") }

    /**
     * The error color sets this destructive action apart from the neutral "Cancelar" buttons.
     */
    internal val `lambda$2107784502`: @Composable RowScope.() -> Unit = { Text("Cancelar", color = MaterialTheme.colorScheme.error) }

    internal val `lambda$_504904039`: @Composable RowScope.() -> Unit = { Text("Receber") }

    internal val `lambda$2122311301`: @Composable RowScope.() -> Unit = { Text("Recibo") }

    /**
     * The error color marks the reversal as destructive, unlike the confirm button below.
     */
    internal val `lambda$403268718`: @Composable RowScope.() -> Unit = { Text("Estornar", color = MaterialTheme.colorScheme.error) }

    internal val `lambda$1448960092`: @Composable RowScope.() -> Unit = { Text("Confirmar estorno") }

    internal val `lambda$1308360045`: @Composable RowScope.() -> Unit = { Text("Voltar") }

    internal val `lambda$273336264`: @Composable () -> Unit = { Text("Estornar recebimento?") }

    internal val `lambda$_1812338537`: @Composable () -> Unit = { Text("Motivo da correção *") }

    internal val `lambda$1790700698`: @Composable RowScope.() -> Unit = { Text("Cancelar venda") }

    internal val `lambda$_2093160087`: @Composable RowScope.() -> Unit = { Text("Voltar") }

    internal val `lambda$_1156716626`: @Composable () -> Unit = { Text("Cancelar venda?") }

    internal val `lambda$_1679504298`: @Composable RowScope.() -> Unit = { Text("Arquivar") }

    internal val `lambda$140000999`: @Composable RowScope.() -> Unit = { Text("Voltar") }

    internal val `lambda$_1088313918`: @Composable () -> Unit = { Text("Arquivar cliente?") }

    /**
     * This only shows the archiving rule as text; nothing in this value checks the client's
     * balance.
     */
    internal val `lambda$_844777055`: @Composable () -> Unit = { Text("Somente clientes sem saldo em aberto podem ser arquivados. O histórico será preservado.") }

    internal val `lambda$_610492605`: @Composable RowScope.() -> Unit = { Text("Salvar") }

    internal val `lambda$129796628`: @Composable RowScope.() -> Unit = { Text("Cancelar") }

    internal val `lambda$_2103550274`: @Composable () -> Unit = { Text("Nome *") }

    internal val `lambda$873467687`: @Composable () -> Unit = { Text("WhatsApp / telefone") }

    internal val `lambda$446197958`: @Composable () -> Unit = { Text("Observações") }

    internal val `lambda$1761773248`: @Composable RowScope.() -> Unit = { Text("Conhecer plano ilimitado") }

    internal val `lambda$_505396817`: @Composable RowScope.() -> Unit = { Text("Salvar venda") }

    internal val `lambda$_1916981634`: @Composable RowScope.() -> Unit = { Text("Cancelar") }

    internal val `lambda$_705200957`: @Composable () -> Unit = { Text("Anotar venda") }

    internal val `lambda$_273705452`: @Composable () -> Unit = { Text("O que vendeu? *") }

    internal val `lambda$_720227253`: @Composable () -> Unit = { Text("Total em R$ (ex.: 120,50) *") }

    /**
     * This value only renders text. The range and date format it states are not enforced here.
     */
    internal val `lambda$1878716684`: @Composable () -> Unit = { Text("Número de parcelas (1 a 48)") }

    internal val `lambda$182693325`: @Composable () -> Unit = { Text("Primeiro vencimento (AAAA-MM-DD)") }

    internal val `lambda$_1840469909`: @Composable RowScope.() -> Unit = { Text("Confirmar") }

    internal val `lambda$275555260`: @Composable RowScope.() -> Unit = { Text("Cancelar") }

    internal val `lambda$1256022743`: @Composable () -> Unit = { Text("Registrar recebimento") }

    internal val `lambda$670522726`: @Composable () -> Unit = { Text("Recebido em R$") }

    internal val `lambda$683868920`: @Composable RowScope.() -> Unit = { Text("Assinaturas: aguardando ativação segura") }
}
