package br.com.daltetro.app

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/**
 * Draws one client card per index. Every row gets the same data and context, plus the shared
 * selection and form states rather than copies per row.
 */
class ClientsItemContent(
    private val items: List<RemoteClient>,
    private val data: RemoteSnapshot,
    private val context: Context,
    private val selectedClient: MutableState<RemoteClient?>,
    private val form: MutableState<RemoteClientInput?>,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        val client = items[index]
        NotebookCard(clientCardContent(client, data, context, selectedClient, form))
    }
}
