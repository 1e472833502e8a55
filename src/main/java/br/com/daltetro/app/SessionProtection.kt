package br.com.daltetro.app

import android.content.Context

/**
 * Per-uid choices for this phone, kept in the app's private preferences: whether the session is
 * kept connected and whether biometrics guard it. No password or token is stored.
 */
object SessionProtection {
    private fun prefs(context: Context) = context.getSharedPreferences("session_protection", Context.MODE_PRIVATE)

    fun remember(context: Context, uid: String, keepConnected: Boolean) {
        prefs(context).edit().putBoolean("keep.$uid", keepConnected).apply()
    }

    fun shouldRestore(context: Context, uid: String): Boolean = prefs(context).getBoolean("keep.$uid", false)

    // A session signed in before these choices existed stays connected, as it was. Runs once, so a
    // later session without the choice is not taken for an old one.
    fun migrateExistingSession(context: Context, uid: String?) {
        val prefs = prefs(context)
        if (prefs.getBoolean("migrated", false)) return
        val edit = prefs.edit().putBoolean("migrated", true)
        if (uid != null) edit.putBoolean("keep.$uid", true)
        edit.apply()
    }

    fun hasBiometrics(context: Context, uid: String): Boolean = prefs(context).getBoolean("bio.$uid", false)

    fun setBiometrics(context: Context, uid: String, enabled: Boolean) {
        prefs(context).edit().putBoolean("bio.$uid", enabled).apply()
    }

    // Forgets the kept session, so the next start asks for a sign-in; each uid's biometric choice stays.
    fun logout(context: Context) {
        val prefs = prefs(context)
        val edit = prefs.edit()
        prefs.all.keys.filter { it.startsWith("keep.") }.forEach { edit.remove(it) }
        edit.apply()
    }
}
