package br.com.daltetro.app

import android.content.Context
import android.net.Uri

internal fun countRestoredRecords(context: Context, uri: Uri, db: CreditDb, password: CharArray): Int {
    val input = context.contentResolver.openInputStream(uri) ?: error("Não foi possível abrir o arquivo.")
    // The whole file is read into memory, and the stream is closed before restoring.
    val packaged = input.use { it.readBytes() }
    // The read bytes are wiped whether or not the restore succeeds
    return try { BackupManager.restoreOnEmptyDatabase(db, password, packaged) } finally { packaged.fill(0) }
}
