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

/**
 * Shared composable content, kept as properties of one object so each lambda is created once, on
 * first access, and the same instance is passed on every call. Object properties initialize top to
 * bottom, which matters wherever one lambda uses another.
 */
object ComposableSingletonsRealAccountScreen {
    internal val lambda_598238535: @Composable () -> Unit = @Composable {
        // White text on its own, so whoever hosts this must supply a dark enough background behind
        // it.
        Text("C", modifier = Modifier.padding(horizontal = 18.dp, vertical = 10.dp), color = Color.White, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.headlineLarge)
    }

    internal val lambda_1290198316: @Composable () -> Unit = @Composable {
        Text("E-mail")
    }

    internal val lambda95687243: @Composable () -> Unit = @Composable {
        Text("Senha")
    }

    internal val lambda963894089: @Composable () -> Unit = @Composable {
        // The description is the only label a screen reader gets for this icon-only control.
        Icon(Icons.Default.ArrowBack, "Voltar")
    }

    internal val lambda_1395252690: @Composable () -> Unit = @Composable {
        Icon(Icons.Default.Refresh, "Atualizar dados", tint = Primary)
    }

    internal val lambda_924144091: @Composable () -> Unit = @Composable {
        Icon(Icons.Default.ExitToApp, "Sair da conta", tint = Dark)
    }

    /**
     * The RowScope receiver means this fits only content slots typed as RowScope lambdas, not
     * plain () -> Unit ones.
     */
    internal val lambda1635634848: @Composable RowScope.() -> Unit = @Composable {
        Text("Sair", color = Danger)
    }

    internal val lambda_657446178: @Composable RowScope.() -> Unit = @Composable {
        Text("Cancelar")
    }

    internal val lambda1454585081: @Composable () -> Unit = @Composable {
        Text("Sair da sua conta?")
    }

    internal val lambda308044568: @Composable () -> Unit = @Composable {
        Text("O acesso será encerrado neste aparelho. Seus registros continuarão protegidos no servidor.")
    }

    /**
     * LazyItemScope receiver: meant to be emitted as an item of a lazy list.
     */
    internal val lambda1746478410: @Composable LazyItemScope.() -> Unit = @Composable {
        Text("Visão geral", color = Dark, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.headlineSmall)
    }

    internal val lambda446914959: @Composable RowScope.() -> Unit = @Composable {
        Text("Ver clientes")
    }

    /**
     * ColumnScope receiver matches the content parameter RealCard takes below.
     */
    internal val lambda1183667107: @Composable ColumnScope.() -> Unit = @Composable {
        Text("Nenhuma parcela em aberto.", color = Muted)
    }

    internal val lambda_537073585: @Composable LazyItemScope.() -> Unit = @Composable {
        // Uses the card content declared above it. Because properties initialize in declaration
        // order, moving that declaration below this one would leave it unset when this line runs.
        RealCard(Modifier.fillMaxWidth(), lambda1183667107)
    }

    internal val lambda_1193467788: @Composable LazyItemScope.() -> Unit = @Composable {
        Text("Meus clientes", color = Dark, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.headlineSmall)
    }

    internal val lambda1898931205: @Composable () -> Unit = @Composable {
        Text("Buscar nome ou telefone")
    }

    internal val lambda295472323: @Composable () -> Unit = @Composable {
        Icon(Icons.Default.Search, contentDescription = null)
    }

    internal val lambda_604897233: @Composable RowScope.() -> Unit = @Composable {
        // Description is null because the text beside it already names the action; a description
        // here would be read twice.
        Icon(Icons.Default.Chat, contentDescription = null)
        Spacer(Modifier.width(8.dp))
        Text("Cobrar pelo WhatsApp")
    }

    internal val lambda816879480: @Composable LazyItemScope.() -> Unit = @Composable {
        Text("Vendas e parcelas", color = Dark, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleLarge)
    }

    internal val lambda608250268: @Composable LazyItemScope.() -> Unit = @Composable {
        Text("Nenhuma parcela cadastrada.", color = Muted)
    }

    internal val lambda812938955: @Composable LazyItemScope.() -> Unit = @Composable {
        Text("Vendas", color = Dark, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.headlineSmall)
    }

    internal val lambda_773486732: @Composable LazyItemScope.() -> Unit = @Composable {
        Text("Histórico real consultado do seu crediário.", color = Muted)
    }

    internal val lambda893226448: @Composable LazyItemScope.() -> Unit = @Composable {
        Text("Nenhuma venda registrada.", color = Muted)
    }

    internal val lambda_1829028652: @Composable LazyItemScope.() -> Unit = @Composable {
        Text("Cobranças", color = Dark, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.headlineSmall)
    }

    internal val lambda_722328067: @Composable LazyItemScope.() -> Unit = @Composable {
        Text("Confira a mensagem antes de enviar; o aplicativo não cobra ninguém automaticamente.", color = Muted)
    }

    internal val lambda_61126055: @Composable LazyItemScope.() -> Unit = @Composable {
        Text("Nenhuma parcela neste filtro.", color = Muted)
    }

    internal val lambda536423947: @Composable RowScope.() -> Unit = @Composable {
        Icon(Icons.Default.Chat, contentDescription = null)
        Spacer(Modifier.width(6.dp))
        Text("Enviar cobrança")
    }

    internal val lambda_1383358255: @Composable LazyItemScope.() -> Unit = @Composable {
        Text("Custos e despesas", color = Dark, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.headlineSmall)
    }

    internal val lambda713914296: @Composable LazyItemScope.() -> Unit = @Composable {
        Text("Custos por venda", color = Dark, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
    }

    internal val lambda_2121444973: @Composable ColumnScope.() -> Unit = @Composable {
        Text("Nenhum custo informado nas vendas.", color = Muted)
    }

    internal val lambda1172052799: @Composable LazyItemScope.() -> Unit = @Composable {
        // Uses the card content declared above, so that declaration must stay above this one for
        // the same initialization-order reason.
        RealCard(Modifier.fillMaxWidth(), lambda_2121444973)
    }

    internal val lambda866418270: @Composable LazyItemScope.() -> Unit = @Composable {
        Text("Despesas registradas", color = Dark, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
    }

    internal val lambda_1692917158: @Composable LazyItemScope.() -> Unit = @Composable {
        Text("Caixa", color = Dark, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.headlineSmall)
    }

    internal val lambda76037171: @Composable RowScope.() -> Unit = @Composable {
        // Unlike the other icon-plus-text rows, there is no Spacer here, so the icon and text sit
        // directly against each other.
        Icon(Icons.Default.ExitToApp, contentDescription = null)
        Text("Sair da conta")
    }
}
