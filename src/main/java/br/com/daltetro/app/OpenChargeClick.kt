/*
 * Click handler that passes openCharge the client's name, phone and only that client's bills,
 * filtered from the captured snapshot when clicked.
 */
package br.com.daltetro.app

import android.content.Context

internal class OpenChargeClick(
    private val snapshot: RemoteSnapshot,
    private val ctx: Context,
    private val client: RemoteClient,
) : Function0<Unit> {
    override fun invoke() {
        openCharge(
            ctx,
            client.name,
            client.phone,
            snapshot.bills.filter { bill -> bill.clientId == client.id },
        )
    }
}
