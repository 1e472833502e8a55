/*
 * Builds the Compose body of a client card: the name, the phone if present, and a pending balance
 * summed from the snapshot's bills whose clientId matches. That balance decides which actions
 * appear: edit always, a WhatsApp charge only when something is owed, and archive only when the
 * balance is exactly zero. Each button's handler either writes the shared selected-client and form
 * states or opens the charge.
 */
package br.com.daltetro.app

import android.content.Context
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.text.font.FontWeight

internal class ClientCardContent(
    private val client: RemoteClient,
    private val snapshot: RemoteSnapshot,
    private val ctx: Context,
    private val selectedClientState: MutableState<RemoteClient?>,
    private val formState: MutableState<String?>,
) {
    val content: @Composable ColumnScope.() -> Unit = {
        Text(client.name, fontWeight = FontWeight.Bold, color = Deep)
        if (client.phone.isNotBlank()) {
            Text(client.phone, color = MutedText)
        }
        val balance = snapshot.bills.filter { bill -> bill.clientId == client.id }.sumOf { bill -> bill.remaining }
        Text("Saldo pendente: " + Money.format(balance), color = Teal)
        Row {
            TextButton(
                onClick =
                    remember(client) {
                        EditClientClick(
                            client,
                            selectedClientState,
                            formState,
                        )
                    },
            ) { editLabel() }
            // A negative balance matches neither this branch nor the zero check below, so such a
            // client shows only the edit button.
            if (balance > 0L) {
                TextButton(
                    onClick =
                        remember(snapshot, client, ctx) {
                            OpenChargeClick(
                                snapshot,
                                ctx,
                                client,
                            )
                        },
                ) { chargeWhatsAppLabel() }
            }
            if (balance == 0L) {
                TextButton(
                    onClick =
                        remember(client) {
                            ArchiveClientClick(
                                client,
                                selectedClientState,
                                formState,
                            )
                        },
                ) { archiveLabel() }
            }
        }
    }
}
