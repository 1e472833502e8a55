/*
 * Hosts the Compose UI under a light Material theme and runs a flexible in-app update through the
 * Play update library. onCreate sets the content and then checks for an update. A listener
 * registered in checkPlayUpdate completes the install once the download finishes, and onResume
 * repeats that completion check. onDestroy unregisters the listener. The manager and listener
 * fields are shared across these lifecycle calls and stay null if setup failed.
 */
package br.com.daltetro.app

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.InstallStateUpdatedListener
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.InstallStatus
import com.google.android.play.core.install.model.UpdateAvailability

class MainActivity : ComponentActivity() {
    private var updateManager: AppUpdateManager? = null
    private var updateListener: InstallStateUpdatedListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            MaterialTheme(colorScheme = lightColorScheme(primary = Emerald, secondary = Deep)) {
                FirebaseCadernetaEntry(this)
            }
        }
        checkPlayUpdate()
    }

    private fun checkPlayUpdate() {
        // runCatching swallows any failure in setup, so the fields may stay null and the later
        // lifecycle calls then do nothing.
        runCatching {
            val manager = AppUpdateManagerFactory.create(this)
            updateManager = manager
            updateListener = InstallStateUpdatedListener { state -> if (state.installStatus() == InstallStatus.DOWNLOADED) manager.completeUpdate() }
                .also { manager.registerListener(it) }
            manager.appUpdateInfo.addOnSuccessListener { info ->
                if (info.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE && info.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
                    // Runs only when an update is available and the flexible type is allowed, and
                    // the result comes back to this activity under that request code.
                    manager.startUpdateFlowForResult(info, AppUpdateType.FLEXIBLE, this, 7102)
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Checks again on every resume, so an update already in DOWNLOADED state is completed here
        // as well as by the listener.
        updateManager?.appUpdateInfo?.addOnSuccessListener { info ->
            if (info.installStatus() == InstallStatus.DOWNLOADED) updateManager?.completeUpdate()
        }
    }

    override fun onDestroy() {
        // Drops the listener registered in checkPlayUpdate, and does nothing if setup never
        // assigned it.
        updateListener?.let { updateManager?.unregisterListener(it) }
        super.onDestroy()
    }
}
