package br.com.daltetro.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Button contents for the payment screen. Prices are fixed in the text, so a price change means
 * editing these strings.
 */
object ComposableSingletonsInfinitePayScreen {

    /**
     * Conteúdo do Button do plano de 30 dias.
     */
    internal val monthlyPlanButtonContent: @Composable RowScope.() -> Unit = {
        Text(
            text = "Pagar R$ 6,00 — 30 dias"
        )
    }

    /**
     * Conteúdo do Button do plano vitalício.
     */
    internal val lifetimePlanButtonContent: @Composable RowScope.() -> Unit = {
        Text(
            text = "Pagar R$ 69,00 — vitalício"
        )
    }

    /**
     * Conteúdo do Button que abre o pagamento.
     */
    internal val openPaymentButtonContent: @Composable RowScope.() -> Unit = {
        Text(
            text = "Abrir pagamento na InfinitePay"
        )
    }

    /**
     * Conteúdo do OutlinedButton de verificação da situação.
     */
    internal val checkStatusButtonContent: @Composable RowScope.() -> Unit = {
        Text(
            text = "Verificar situação"
        )
    }

    /**
     * Conteúdo do TextButton de troca de plano.
     */
    internal val otherPlanButtonContent: @Composable RowScope.() -> Unit = {
        Text(
            text = "Escolher outro plano"
        )
    }
}
