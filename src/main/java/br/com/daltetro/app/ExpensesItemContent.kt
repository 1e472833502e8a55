/*
 * Draws the expense at a list index as ExpenseDetailsContent inside a NotebookCard. It needs only
 * the item list and shares no state.
 */
package br.com.daltetro.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

class ExpensesItemContent(
    private val items: List<RemoteExpense>,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        val expense = items[index]
        NotebookCard { ExpenseDetailsContent(expense) }
    }
}
