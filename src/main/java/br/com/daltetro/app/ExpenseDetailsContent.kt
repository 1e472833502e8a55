/*
 * Shows an expense read-only: its description in bold, then its date and Money-formatted amount on
 * one muted line, with no buttons.
 */
package br.com.daltetro.app

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

@Composable
internal fun ColumnScope.ExpenseDetailsContent(expense: RemoteExpense) {
    Text(expense.description, color = Deep, fontWeight = FontWeight.Bold)
    Text(expense.date + " • " + Money.format(expense.amount), color = MutedText)
}
