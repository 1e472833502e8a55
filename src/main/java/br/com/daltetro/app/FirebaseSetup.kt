/*
 * Prepares Firebase Authentication from built-in settings and derives a per-user database file
 * name. auth checks readiness first, then initializes the default app only when none exists, and
 * then returns the auth instance.
 */
package br.com.daltetro.app

import android.content.Context
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions
import com.google.firebase.auth.FirebaseAuth
import java.security.MessageDigest

object FirebaseSetup {
    private const val FIREBASE_PROJECT_ID = "YOUR_FIREBASE_PROJECT_ID"
    private const val FIREBASE_APP_ID = "YOUR_FIREBASE_APP_ID"
    private const val FIREBASE_API_KEY = "YOUR_FIREBASE_API_KEY"
    private const val GOOGLE_WEB_CLIENT_ID = "YOUR_GOOGLE_WEB_CLIENT_ID"

    /**
     * Returns true only when all four settings are non-blank and none equals "UNCONFIGURED".
     */
    fun isReady(): Boolean {
        val values = listOf(
            FIREBASE_PROJECT_ID,
            FIREBASE_APP_ID,
            FIREBASE_API_KEY,
            GOOGLE_WEB_CLIENT_ID
        )
        return values.all { it.isNotBlank() && it != "UNCONFIGURED" }
    }

    fun auth(context: Context): FirebaseAuth {
        // error throws IllegalStateException, so callers must check isReady first to avoid a
        // crash.
        if (!isReady()) error("Firebase ainda não configurado.")
        // Skipping initialization when an app already exists keeps repeated calls from
        // re-initializing Firebase.
        if (FirebaseApp.getApps(context).isEmpty()) {
            val options = FirebaseOptions.Builder()
                .setProjectId(FIREBASE_PROJECT_ID)
                .setApplicationId(FIREBASE_APP_ID)
                .setApiKey(FIREBASE_API_KEY)
                .build()
            FirebaseApp.initializeApp(context, options)
        }
        // This runs after initialization so that the default app exists.
        return FirebaseAuth.getInstance()
    }

    // Database file named after the hex of the first 20 bytes of the uid's SHA-256.
    fun dbNameFor(uid: String): String {
        // Blank uids and uids longer than 128 characters throw IllegalArgumentException.
        require(uid.isNotBlank() && uid.length <= 128)
        val digest = MessageDigest.getInstance("SHA-256").digest(uid.toByteArray(Charsets.UTF_8))
        // Each byte becomes two hex digits, so the name is always 15 + 40 + 3 = 58 characters
        // long.
        return "caderneta-user-" + digest.take(20).joinToString("") { "%02x".format(it) } + ".db"
    }
}
