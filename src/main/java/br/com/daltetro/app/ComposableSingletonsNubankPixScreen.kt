/*
 * Holds fixed Compose content lambdas, each drawing one Portuguese Text, so a payment screen can
 * pass them as button or label slots. Because each lambda sits in a val of a singleton object, the
 * same instance is reused on every recomposition.
 */
package br.com.daltetro.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal object ComposableSingletonsNubankPixScreen {
    /**
     * The RowScope receiver matches the content slot of Material3 buttons, and the amounts are
     * literal text, so they do not follow any price value held elsewhere.
     */
    val monthlyPixButtonContent: @Composable RowScope.() -> Unit = { Text("Gerar Pix de R$ 6,00 — 30 dias") }
    val lifetimePixButtonContent: @Composable RowScope.() -> Unit = { Text("Gerar Pix de R$ 69,00 — vitalício") }
    val copyPixCodeButtonContent: @Composable RowScope.() -> Unit = { Text("Copiar código Pix") }
    val claimPaymentButtonContent: @Composable RowScope.() -> Unit = { Text("Já paguei — solicitar conferência") }
    val refreshStatusButtonContent: @Composable RowScope.() -> Unit = { Text("Atualizar situação") }
    val backToPlansButtonContent: @Composable RowScope.() -> Unit = { Text("Voltar aos planos") }
    val pendingPaymentsButtonContent: @Composable RowScope.() -> Unit = { Text("Consultar pagamentos pendentes") }
    /**
     * Unlike the others, this lambda has no RowScope receiver, so it fits a plain composable slot
     * such as a text field label rather than a button's content.
     */
    val transferIdLabel: @Composable () -> Unit = { Text("ID real da transferência no Nubank") }
    val approvePaymentButtonContent: @Composable RowScope.() -> Unit = { Text("Confirmar recebimento e liberar plano") }
}
