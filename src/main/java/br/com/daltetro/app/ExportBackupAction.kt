/*
 * Runs the backup export on the IO dispatcher and tells the user whether it worked, using the
 * error's message when there is one. It then calls finishedBackup with the backup state holders,
 * whatever the outcome.
 */
package br.com.daltetro.app

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private suspend fun exportBackupAction(context: Context, db: CreditDb, password: CharArray, uri: Uri, operationPassword: MutableState<CharArray>, backupPassword: MutableState<String>, backupAction: MutableState<String>) {
    try {
        withContext(Dispatchers.IO) { exportBackup(db, password, context, uri) }
        inform(context, "Backup criptografado exportado!")
    } catch (error: CancellationException) {
        // Cancellation is rethrown so the coroutine stops, instead of being reported as a failed
        // export.
        throw error
    } catch (error: Exception) {
        inform(context, error.message ?: "Falha ao exportar backup.")
    } finally {
        finishedBackup(operationPassword, backupPassword, backupAction)
    }
}
