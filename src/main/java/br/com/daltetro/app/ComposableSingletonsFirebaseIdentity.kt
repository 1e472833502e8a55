package br.com.daltetro.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Field labels and button contents for the sign-in screen, each kept as one shared lambda. Labels
 * take no receiver, while button contents need RowScope, so each lambda's type must match the slot
 * it fills.
 */
object ComposableSingletonsFirebaseIdentity {

    /**
     * Rótulo do campo de e-mail.
     */
    internal val `lambda$-1885913845`: @Composable () -> Unit = {
        Text("E-mail")
    }

    /**
     * Rótulo do campo de senha.
     */
    internal val `lambda$2125369524`: @Composable () -> Unit = {
        Text("Senha")
    }

    /**
     * Conteúdo do OutlinedButton de login com Google.
     */
    internal val `lambda$-1825430861`: @Composable RowScope.() -> Unit = {
        Text(
            text = "Continuar com Google"
        )
    }

    /**
     * Conteúdo do TextButton de recuperação de senha.
     */
    internal val `lambda$-1463007183`: @Composable RowScope.() -> Unit = {
        Text(
            text = "Esqueci minha senha"
        )
    }

    /**
     * Conteúdo do OutlinedButton de reenvio da verificação.
     */
    internal val `lambda$-911083387`: @Composable RowScope.() -> Unit = {
        Text("Reenviar verificação")
    }

    /**
     * Conteúdo do TextButton de saída.
     */
    internal val `lambda$-1015301222`: @Composable RowScope.() -> Unit = {
        Text(
            text = "Sair"
        )
    }
}
