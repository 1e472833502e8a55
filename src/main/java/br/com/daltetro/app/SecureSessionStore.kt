package br.com.daltetro.app

import android.content.Context

/**
 * Keeps the legacy account's session cookie in the app's private preferences, so LegacyValenzaApi
 * can restore the session on the next start. Nothing else is stored; the password never is.
 */
object SecureSessionStore {
    private fun prefs(context: Context) = context.getSharedPreferences("legacy_session", Context.MODE_PRIVATE)

    fun load(context: Context): String? = prefs(context).getString("cookie", null)

    fun save(context: Context, cookie: String) = prefs(context).edit().putString("cookie", cookie).apply()

    fun clear(context: Context) = prefs(context).edit().remove("cookie").apply()
}
