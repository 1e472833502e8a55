package br.com.daltetro.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.KeyboardArrowLeft
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope

private val Dark = Color(0xFF173E33)

private val Muted = Color(0xFF6D7D77)

/**
 * Header for both views; a null selectedClient means the list view, non-null the client detail.
 */
@Composable
private fun AccountHeader(
    scope: CoroutineScope,
    api: LegacyValenzaApi,
    selectedClient: MutableState<String?>,
    loading: MutableState<Boolean>,
    data: MutableState<LegacyDashboardData?>,
    info: MutableState<String>,
    addDialogOpen: MutableState<Boolean>,
) {
    Column {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 10.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Back button, shown only while a client is selected
            if (selectedClient.value != null) {
                // Clearing selectedClient returns to the list; the subtitle below switches with
                // it.
                IconButton(onClick = { selectedClient.value = null }) { Icon(Icons.Default.KeyboardArrowLeft, contentDescription = "Voltar") }
            }
            // weight(1f) fills the free width, which pushes the refresh and add buttons to the
            // row's end even with Arrangement.Start.
            Column(Modifier.weight(1f)) {
                Text("CADERNETA FÁCIL", color = Dark, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
                Text(
                    if (selectedClient.value == null) "Minha caderneta" else "Detalhes do cliente",
                    color = Muted,
                    style = MaterialTheme.typography.labelMedium
                )
            }
            // Refresh and add are both disabled while loading is true, so neither can be started
            // during a running load.
            IconButton(onClick = { refresh(scope, loading, api, data, info) }, enabled = !loading.value) {
                Icon(Icons.Default.Refresh, contentDescription = "Atualizar")
            }
            IconButton(onClick = { addDialogOpen.value = true }, enabled = !loading.value) {
                Icon(
                    Icons.Default.Add,
                    contentDescription = "Novo cliente"
                )
            }
        }
        HorizontalDivider(color = Color(0xFFDCE5E0))
    }
}

/**
 * Starting a search always drops the open client and empties the filter, so the query replaces
 * both rather than combining with them.
 */
private fun applySearch(
    query: String,
    searchText: MutableState<String>,
    selectedClient: MutableState<String?>,
    filter: MutableState<String>,
) {
    searchText.value = query
    selectedClient.value = null
    filter.value = ""
}
