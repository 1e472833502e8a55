/*
 * A click handler that opens a charge for one bill, using its client name and phone.
 */
package br.com.daltetro.app

import android.content.Context

internal class ChargeBillAction(private val ctx: Context, private val bill: RemoteBill) : () -> Unit {
    override fun invoke() {
        openCharge(ctx, bill.clientName, bill.phone, listOf(bill))
    }
}
