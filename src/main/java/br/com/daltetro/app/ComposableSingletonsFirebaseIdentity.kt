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
    internal val emailLabel: @Composable () -> Unit = {
        Text("E-mail")
    }

    /**
     * Rótulo do campo de senha.
     */
    internal val passwordLabel: @Composable () -> Unit = {
        Text("Senha")
    }

    /**
     * Conteúdo do OutlinedButton de login com Google.
     */
    internal val googleButtonContent: @Composable RowScope.() -> Unit = {
        Text(
            text = "Continuar com Google"
        )
    }

    /**
     * Conteúdo do TextButton de recuperação de senha.
     */
    internal val forgotPasswordButtonContent: @Composable RowScope.() -> Unit = {
        Text(
            text = "Esqueci minha senha"
        )
    }

    /**
     * Conteúdo do OutlinedButton de reenvio da verificação.
     */
    internal val resendVerificationButtonContent: @Composable RowScope.() -> Unit = {
        Text("Reenviar verificação")
    }

    /**
     * Conteúdo do TextButton de saída.
     */
    internal val logoutButtonContent: @Composable RowScope.() -> Unit = {
        Text(
            text = "Sair"
        )
    }
}
