/*
 * Draws one dashboard list row: a full-width outlined card that shows the client's name on a
 * single ellipsized line and passes the client's id to onClientClick when tapped.
 */
package br.com.daltetro.app

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.OutlinedCard
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

private class DashboardItemContent(
    private val items: List<Client>,
    private val onClientClick: (Long) -> Unit
) : @Composable (LazyItemScope, Int) -> Unit {

    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // The index comes from the lazy list and must be within items, or this throws.
        val c = items[index]
        OutlinedCard(
            onClick = remember(onClientClick, c) { {
                onClientClick(
                    c.id
                )
            } },
            modifier = Modifier.fillMaxWidth(),
            content = {
                Text(
                    c.name,
                    modifier = Modifier.padding(16.dp),
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
            }
        )
    }
}
