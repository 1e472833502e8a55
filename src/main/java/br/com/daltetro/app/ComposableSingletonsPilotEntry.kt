/*
 * Supplies two reusable button content lambdas for an entry screen, each laying out a decorative
 * icon, an 8 dp gap and a Portuguese label in the button's row.
 */
package br.com.daltetro.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.OpenInBrowser
import androidx.compose.material.icons.filled.People
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal object ComposableSingletonsPilotEntry {
    /**
     * The icon's contentDescription is null because the label beside it already names the action,
     * so accessibility services skip the icon.
     */
    val originalAccountButtonContent: @Composable RowScope.() -> Unit = { Icon(Icons.Default.OpenInBrowser, contentDescription = null); Spacer(Modifier.width(8.dp)); Text("Entrar com minha conta original") }
    /**
     * This keeps the same icon, spacer and text order as the other lambda so both buttons line up
     * alike.
     */
    val testModeButtonContent: @Composable RowScope.() -> Unit = { Icon(Icons.Default.People, contentDescription = null); Spacer(Modifier.width(8.dp)); Text("Abrir modo de teste") }
}
