/*
 * Draws the bill at a list index inside a NotebookCard. It hands BillDetailsContent the context
 * and the shared selected-bill and form state holders, so every row works against the same two
 * states.
 */
package br.com.daltetro.app

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

class BillsItemContent(
    private val items: List<RemoteBill>,
    private val context: Context,
    private val selectedBill: MutableState<RemoteBill?>,
    private val form: MutableState<String?>,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // An index outside items throws from List.get.
        val bill = items[index]
        NotebookCard { BillDetailsContent(bill, context, selectedBill, form) }
    }
}
