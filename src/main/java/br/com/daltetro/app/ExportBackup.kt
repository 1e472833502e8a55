/*
 * Builds backup bytes from the database and password, writes them to the URI through the content
 * resolver, then zeroes them.
 */
package br.com.daltetro.app

import android.content.Context
import android.net.Uri

internal fun exportBackup(db: CreditDb, password: CharArray, context: Context, uri: Uri) {
    val packaged = BackupManager.create(db, password)
    val output = context.contentResolver.openOutputStream(uri) ?: error("Não foi possível salvar o arquivo.")
    output.use { it.write(packaged) }
    // Wipe the backup bytes from memory once written
    packaged.fill(0)
}
