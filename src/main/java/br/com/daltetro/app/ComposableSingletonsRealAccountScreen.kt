/*
 * Holds each fixed piece of the real-account screen's UI as a composable lambda stored once in an
 * object field: texts, icons, dialog parts and button contents, none of which takes parameters.
 * Every caller reuses the same lambda instance instead of allocating a new one on each
 * recomposition. Each lambda's receiver matches the slot it fills: RowScope for button content,
 * LazyItemScope for lazy-list items, ColumnScope for card bodies, and no receiver for labels,
 * icons and dialog parts. Two card fields build on the text fields beside them by passing those
 * lambdas to RealCard. Colors and typography are read only when a lambda runs inside composition.
 */
package br.com.daltetro.app

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Chat
import androidx.compose.material.icons.filled.ExitToApp
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope

object ComposableSingletonsRealAccountScreen {
    /**
     * MaterialTheme.typography is read here, during composition, so the style follows whichever
     * theme wraps the caller rather than being fixed when the object is created; only the color is
     * hard-set to white.
     */
    internal val logoLetter: @Composable () -> Unit = @Composable {
        Text("C", modifier = Modifier.padding(horizontal = 18.dp, vertical = 10.dp), color = Color.White, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.headlineLarge)
    }

    internal val emailLabel: @Composable () -> Unit = @Composable {
        Text("E-mail")
    }

    internal val passwordLabel: @Composable () -> Unit = @Composable {
        Text("Senha")
    }

    /**
     * Unlike the icons with a null description further down, this one carries a content
     * description, so screen readers announce it even when no text label sits beside it.
     */
    internal val backIcon: @Composable () -> Unit = @Composable {
        Icon(Icons.Default.ArrowBack, "Voltar")
    }

    /**
     * The explicit tint overrides Icon's default, which would otherwise take the current content
     * color of the surrounding composition.
     */
    internal val refreshIcon: @Composable () -> Unit = @Composable {
        Icon(Icons.Default.Refresh, "Atualizar dados", tint = Primary)
    }

    internal val logoutIcon: @Composable () -> Unit = @Composable {
        Icon(Icons.Default.ExitToApp, "Sair da conta", tint = Dark)
    }

    /**
     * The RowScope receiver matches the content slot of Material 3 buttons, so this lambda can be
     * passed straight as a button's content argument.
     */
    internal val confirmLogoutButtonContent: @Composable RowScope.() -> Unit = @Composable {
        Text("Sair", color = Danger)
    }

    internal val cancelButtonContent: @Composable RowScope.() -> Unit = @Composable {
        Text("Cancelar")
    }

    internal val logoutDialogTitle: @Composable () -> Unit = @Composable {
        Text("Sair da sua conta?")
    }

    internal val logoutDialogText: @Composable () -> Unit = @Composable {
        Text("O acesso será encerrado neste aparelho. Seus registros continuarão protegidos no servidor.")
    }

    internal val overviewTitle: @Composable LazyItemScope.() -> Unit = @Composable {
        Text("Visão geral", color = Dark, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.headlineSmall)
    }

    internal val seeClientsButtonContent: @Composable RowScope.() -> Unit = @Composable {
        Text("Ver clientes")
    }

    internal val noOpenInstallmentsText: @Composable ColumnScope.() -> Unit = @Composable {
        Text("Nenhuma parcela em aberto.", color = Muted)
    }

    /**
     * The field noOpenInstallmentsText is read when this lambda runs, after the object is
     * initialized, so the declaration order of the two fields does not matter.
     */
    internal val noOpenInstallmentsCard: @Composable LazyItemScope.() -> Unit = @Composable {
        RealCard(Modifier.fillMaxWidth(), noOpenInstallmentsText)
    }

    internal val clientsTitle: @Composable LazyItemScope.() -> Unit = @Composable {
        Text("Meus clientes", color = Dark, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.headlineSmall)
    }

    internal val searchClientsLabel: @Composable () -> Unit = @Composable {
        Text("Buscar nome ou telefone")
    }

    internal val searchIcon: @Composable () -> Unit = @Composable {
        // A null content description marks the icon as decorative, so accessibility services skip
        // it.
        Icon(Icons.Default.Search, contentDescription = null)
    }

    /**
     * The Icon, an 8 dp Spacer and the Text are laid out left to right in the button's row;
     * because the icon has no description, the text alone names the action for screen readers.
     */
    internal val chargeOnWhatsAppButtonContent: @Composable RowScope.() -> Unit = @Composable {
        Icon(Icons.Default.Chat, contentDescription = null)
        Spacer(Modifier.width(8.dp))
        Text("Cobrar pelo WhatsApp")
    }

    /**
     * titleLarge is a smaller style than the headlineSmall used by section titles such as
     * overviewTitle, so this heading reads as a sub-section.
     */
    internal val salesAndInstallmentsTitle: @Composable LazyItemScope.() -> Unit = @Composable {
        Text("Vendas e parcelas", color = Dark, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleLarge)
    }

    /**
     * This takes a LazyItemScope receiver, not the ColumnScope used by noOpenInstallmentsText, so
     * it is placed directly as a list item rather than inside a card.
     */
    internal val noInstallmentsText: @Composable LazyItemScope.() -> Unit = @Composable {
        Text("Nenhuma parcela cadastrada.", color = Muted)
    }

    internal val salesTitle: @Composable LazyItemScope.() -> Unit = @Composable {
        Text("Vendas", color = Dark, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.headlineSmall)
    }

    internal val salesSubtitle: @Composable LazyItemScope.() -> Unit = @Composable {
        Text("Histórico real consultado do seu crediário.", color = Muted)
    }

    internal val noSalesText: @Composable LazyItemScope.() -> Unit = @Composable {
        Text("Nenhuma venda registrada.", color = Muted)
    }

    internal val collectionsTitle: @Composable LazyItemScope.() -> Unit = @Composable {
        Text("Cobranças", color = Dark, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.headlineSmall)
    }

    internal val collectionsNotice: @Composable LazyItemScope.() -> Unit = @Composable {
        Text("Confira a mensagem antes de enviar; o aplicativo não cobra ninguém automaticamente.", color = Muted)
    }

    internal val noInstallmentsInFilterText: @Composable LazyItemScope.() -> Unit = @Composable {
        Text("Nenhuma parcela neste filtro.", color = Muted)
    }

    /**
     * Same layout as chargeOnWhatsAppButtonContent, but with a 6 dp gap between icon and text.
     */
    internal val sendChargeButtonContent: @Composable RowScope.() -> Unit = @Composable {
        Icon(Icons.Default.Chat, contentDescription = null)
        Spacer(Modifier.width(6.dp))
        Text("Enviar cobrança")
    }

    internal val costsTitle: @Composable LazyItemScope.() -> Unit = @Composable {
        Text("Custos e despesas", color = Dark, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.headlineSmall)
    }

    internal val saleCostsTitle: @Composable LazyItemScope.() -> Unit = @Composable {
        Text("Custos por venda", color = Dark, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
    }

    internal val noSaleCostsText: @Composable ColumnScope.() -> Unit = @Composable {
        Text("Nenhum custo informado nas vendas.", color = Muted)
    }

    /**
     * Same pairing as noOpenInstallmentsCard: the ColumnScope text becomes the card body, and this
     * LazyItemScope wrapper is the list item.
     */
    internal val noSaleCostsCard: @Composable LazyItemScope.() -> Unit = @Composable {
        RealCard(Modifier.fillMaxWidth(), noSaleCostsText)
    }

    internal val expensesTitle: @Composable LazyItemScope.() -> Unit = @Composable {
        Text("Despesas registradas", color = Dark, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
    }

    internal val cashTitle: @Composable LazyItemScope.() -> Unit = @Composable {
        Text("Caixa", color = Dark, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.headlineSmall)
    }

    /**
     * The Icon and Text sit in the button's row with no Spacer, so any gap between them comes only
     * from the button's own arrangement.
     */
    internal val logoutButtonContent: @Composable RowScope.() -> Unit = @Composable {
        Icon(Icons.Default.ExitToApp, contentDescription = null)
        Text("Sair da conta")
    }
}
