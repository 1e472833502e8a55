/*
 * Shows one cash entry as a bold description, then its category and formatted date on one muted
 * line, then its formatted amount in the danger color.
 */
package br.com.daltetro.app

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

internal class RealCostEntryCard(
    private val entry: LegacyCashEntry
) {

    @Composable
    operator fun invoke(scope: ColumnScope) {
        Text(entry.description, fontWeight = FontWeight.Bold, color = Dark)
        Text(entry.category + " • " + formatDate(entry.date), color = Muted)
        Text(Money.format(entry.amount), fontWeight = FontWeight.Bold, color = Danger)
    }
}
