/*
 * Renders one expense row of a lazy list by looking up the item at the given index and showing its
 * summary inside a notebook card.
 */
package br.com.daltetro.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class ExpenseItemContent(
    private val items: List<RemoteExpense>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // An index outside the list's bounds throws, so the lazy list's item count must match this
        // list's size.
        val expense = items[index]
        NotebookCard {
            ExpenseSummaryContent(expense)
        }
    }
}
