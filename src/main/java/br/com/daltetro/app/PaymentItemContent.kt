/*
 * Renders one payment row of a lazy list inside a notebook card. Every row gets the same two state
 * holders, so all rows share a single selected payment and a single form value.
 */
package br.com.daltetro.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class PaymentItemContent(
    private val items: List<RemotePayment>, private val selectedPaymentState: MutableState<RemotePayment?>,
    private val formState: MutableState<String?>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // An index outside the list's bounds throws, so the item count must match this list.
        val payment = items[index]
        NotebookCard { PaymentSummaryContent(payment, selectedPaymentState, formState) }
    }
}
