package br.com.daltetro.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Each lambda here is built once, when this object is first used, and then shared by every caller.
 * Most take a RowScope receiver so they fit row-scoped content slots.
 */
internal object ComposableSingletonsNubankPixScreen {
    val lambda1064751246: @Composable RowScope.() -> Unit = { Text("Gerar Pix de R$ 6,00 — 30 dias") }
    val lambda1830112005: @Composable RowScope.() -> Unit = { Text("Gerar Pix de R$ 69,00 — vitalício") }
    val lambda1631967114: @Composable RowScope.() -> Unit = { Text("Copiar código Pix") }
    val lambda1294100698: @Composable RowScope.() -> Unit = { Text("Já paguei — solicitar conferência") }
    val lambdaNeg1794422015: @Composable RowScope.() -> Unit = { Text("Atualizar situação") }
    val lambda51451157: @Composable RowScope.() -> Unit = { Text("Voltar aos planos") }
    val lambda1052569774: @Composable RowScope.() -> Unit = { Text("Consultar pagamentos pendentes") }
    /**
     * No RowScope receiver, unlike the rest, so this one fits a plain composable slot.
     */
    val lambda1459870889: @Composable () -> Unit = { Text("ID real da transferência no Nubank") }
    val lambda114857875: @Composable RowScope.() -> Unit = { Text("Confirmar recebimento e liberar plano") }
}
