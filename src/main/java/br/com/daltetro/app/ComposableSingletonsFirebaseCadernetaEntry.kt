/*
 * Holds a fixed Compose label for the email-and-password login button, drawn inside a button's row
 * scope.
 */
package br.com.daltetro.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * As an object field, the lambda is created once and shared by every caller.
 */
object ComposableSingletonsFirebaseCadernetaEntry {

    /**
     * Conteúdo do TextButton de login por e-mail.
     */
    internal val emailLoginButtonContent: @Composable RowScope.() -> Unit = {
        Text(
            text = "Entrar com e-mail e senha"
        )
    }
}
