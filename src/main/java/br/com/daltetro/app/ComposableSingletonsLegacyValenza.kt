package br.com.daltetro.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.ExitToApp
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Held as properties of this object so each lambda is created once and the same instance is
 * passed on every recomposition. The RowScope receiver lets these fill a Button's content slot.
 */
object ComposableSingletonsLegacyValenza {
internal val refreshButtonContent: @Composable RowScope.() -> Unit = {
  Icon(imageVector = Icons.Default.Refresh, contentDescription = null)
  Text("Atualizar")
}

internal val exitButtonContent: @Composable RowScope.() -> Unit = {
  Icon(imageVector = Icons.Default.ExitToApp, contentDescription = null)
  Text("Sair")
}

internal val backButtonContent: @Composable RowScope.() -> Unit = {
  Text("Voltar")
}

internal val emailLabel: @Composable () -> Unit = {
  Text("E-mail")
}

internal val passwordLabel: @Composable () -> Unit = {
  Text("Senha")
}

internal val allClientsButtonContent: @Composable RowScope.() -> Unit = {
  Icon(imageVector = Icons.Default.ArrowBack, contentDescription = null)
  Text("Todos os clientes")
}

internal val searchClientsLabel: @Composable () -> Unit = {
  Text("Buscar clientes")
}

internal val searchIcon: @Composable () -> Unit = {
  Icon(imageVector = Icons.Default.Search, contentDescription = null)
}
}
