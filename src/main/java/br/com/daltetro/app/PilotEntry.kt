/*
 * Shows a stateless entry screen with two choices: look up older customer records, or open a trial
 * mode whose data stays on the device. Each choice is reported back only through a callback. The
 * composable keeps no state of its own apart from scroll position and never navigates by itself,
 * so the caller decides where each button leads. Notice texts above and below the cards say the
 * build is still in development and that this screen neither signs anyone in nor imports
 * customers.
 */
package br.com.daltetro.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * Both callbacks are passed unchanged as the buttons' onClick handlers and get no arguments, so
 * the screen hands no data to whatever they open.
 */
@Composable
fun PilotEntryScreen(onOpenDemo: () -> Unit, onOpenLegacy: () -> Unit) {
    // Scroll comes before padding, so the 24dp inset sits inside the scrollable area and moves
    // with the content; scrolling keeps both cards and the notices reachable on short screens.
    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        // The column's 16dp spacing also applies after this spacer, so the title begins 24 + 24 +
        // 16 = 64dp below the top edge.
        Spacer(Modifier.height(24.dp))
        Text("Caderneta Fácil", style = MaterialTheme.typography.headlineLarge, fontWeight = FontWeight.Bold)
        Text("Escolha como deseja continuar", style = MaterialTheme.typography.titleMedium)
        Text(
            "Versão em desenvolvimento. O acesso de clientes novos ainda exige ativação do servidor de contas.",
            style = MaterialTheme.typography.bodySmall,
        )

        ElevatedCard(Modifier.fillMaxWidth()) {
            Column(Modifier.padding(18.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                Text("Seus clientes antigos", style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
                Text(
                    "Os clientes que você cadastrou com a Mariana continuam no Aurora Vendas original. Eles ainda não foram migrados para este aplicativo.",
                )
                // A filled button marks the older-records lookup as the main action on the screen.
                Button(onOpenLegacy, Modifier.fillMaxWidth()) {
                    Text("Consultar meus clientes de forma segura")
                }
                Text(
                    "Entre com o seu e-mail e a senha antiga no próprio aplicativo. Seus clientes serão consultados pela conexão segura; inicialmente a consulta será somente leitura.",
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        }

        ElevatedCard(Modifier.fillMaxWidth()) {
            Column(Modifier.padding(18.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                Text("Avaliar o aplicativo nativo", style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
                Text(
                    "Aqui você testa o novo visual, clientes de demonstração, vendas, cobranças e backup. Os dados ficam apenas neste aparelho.",
                )
                // The outlined style gives trial mode less visual weight than the filled button in
                // the card above.
                OutlinedButton(onOpenDemo, Modifier.fillMaxWidth()) {
                    Text("Entrar no modo de teste")
                }
                Text(
                    "Em Configurações, use “Sair do modo de teste” para voltar a esta tela. Isso não apaga seus registros locais.",
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        }

        // Top alignment keeps the icon level with the first line of text when the notice wraps
        // onto several lines.
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
            // A null contentDescription makes accessibility services skip the lock, since the text
            // beside it already carries the message.
            Icon(Icons.Default.Lock, contentDescription = null)
            Text(
                "O login Google/e-mail do Caderneta Fácil ainda não foi ativado. Esta tela não autentica sua identidade e não importa clientes.",
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}
