/*
 * Builds the composable for one client row of a lazy list, chosen by index. ClientsItemContent
 * puts a ClientCardContent for a RemoteClient inside a NotebookCard, sharing the snapshot, the
 * context and the selected-client and form states. ClientsViewItemContent draws a Client row
 * showing its initial, name and phone. Its archived state decides whether the row offers restoring
 * the client by id or opening it through onClient.
 */
package br.com.daltetro.app

import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

class ClientsItemContent(
    private val items: List<RemoteClient>,
    private val data: RemoteSnapshot,
    private val context: Context,
    private val selectedClient: MutableState<RemoteClient?>,
    private val form: MutableState<String?>,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        val client = items[index]
        // A new ClientCardContent is built each time this runs, and only its content lambda goes
        // to NotebookCard.
        NotebookCard(ClientCardContent(client, data, context, selectedClient, form).content)
    }
}

/**
 * Not a function-type subclass; the operator invoke still lets an instance be called with a scope
 * and an index like the other item adapters.
 */
private class ClientsViewItemContent(
    private val items: List<Client>,
    private val onRestore: (Long) -> Unit,
    private val onClient: (Long) -> Unit,
    private val archived: MutableState<Boolean>
) {

    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {
        val client = items[index]
        CardSurface(
            modifier = Modifier
                .fillMaxWidth()
                .clickable(
                    onClick = remember(onRestore, client, onClient) {
                        // Archived clients are restored on tap, active ones are opened
                        {
                            if (archived.value) onRestore(client.id) else onClient(client.id)
                        }
                    }
                )
        ) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(16.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Shows the first character of the name in upper case, so "ana" gives "A". An
                // empty name gives an empty string rather than throwing.
                Text(
                    client.name.take(1).uppercase(),
                    Modifier.padding(end = 13.dp),
                    color = Emerald,
                    fontSize = 23.sp,
                    fontWeight = FontWeight.Bold
                )
                // weight(1f) gives the text column all remaining width, which pushes the button or
                // chevron to the row's end.
                Column(
                    Modifier.weight(1f)
                ) {
                    Text(
                        client.name,
                        color = Deep,
                        fontWeight = FontWeight.Bold
                    )
                    // A blank or whitespace-only phone is replaced by a fixed placeholder text.
                    Text(
                        client.phone.ifBlank { "Sem telefone" },
                        color = Gray,
                        fontSize = 12.sp
                    )
                }
                // Archived rows get a restore button that calls onRestore with the same id as
                // tapping the card. Active rows only get a decorative chevron with no content
                // description.
                if (archived.value) {
                    TextButton(
                        onClick = remember(onRestore, client) { { onRestore(client.id) } }
                    ) {
                        Text("Restaurar")
                    }
                } else {
                    Icon(Icons.Default.ChevronRight, null, tint = Emerald)
                }
            }
        }
    }
}
