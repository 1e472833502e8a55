/*
 * Restores a backup from the URI on the IO dispatcher, calls done with the version state, and
 * reports how many records were restored. A failure is shown by its message, or by a fallback
 * text. finishedBackup runs with the state holders either way.
 */
package br.com.daltetro.app

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private suspend fun importBackupAction(context: Context, uri: Uri, db: CreditDb, password: CharArray, version: MutableIntState, operationPassword: MutableState<CharArray>, backupPassword: MutableState<String>, backupAction: MutableState<String>) {
    try {
        val records = withContext(Dispatchers.IO) { countRestoredRecords(context, uri, db, password) }
        // Reached only when the restore returned without throwing.
        done(version)
        inform(context, "Restauração concluída: $records registros.")
    } catch (error: Exception) {
        inform(context, error.message ?: "Restauração recusada.")
    } finally {
        finishedBackup(operationPassword, backupPassword, backupAction)
    }
}
