package br.com.daltetro.app

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

/**
 * Shows a backup or restore outcome to the user.
 */
internal fun inform(context: Context, message: String) {
    Toast.makeText(context, message, Toast.LENGTH_LONG).show()
}

/**
 * Wipes the password used by the operation and clears the typed password and the pending action.
 */
internal fun finishedBackup(operationPassword: MutableState<CharArray>, backupPassword: MutableState<String>, backupAction: MutableState<String>) {
    operationPassword.value.fill('\u0000')
    operationPassword.value = CharArray(0)
    backupPassword.value = ""
    backupAction.value = ""
}

/**
 * Bumps the data version so lists read from CreditDb load again after a restore.
 */
internal fun done(version: MutableIntState) {
    version.intValue++
}
