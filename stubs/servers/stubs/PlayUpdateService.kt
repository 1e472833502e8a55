/*
 * Stand-in for the Play Store's app-update service: under Robolectric no Play Store answers Play Core (appUpdateInfo
 * fails with InstallException -9). This Robolectric shadow of AppUpdateManagerFactory, registered in
 * src/test/resources/robolectric.properties, hands out Play Core's own FakeAppUpdateManager, one per application, so
 * MainActivity's update check runs on it. It starts with no update available; a test makes one available on the
 * manager that AppUpdateManagerFactory.create gives it and plays the user and the download.
 */
package stubs

import android.content.Context
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

@Implements(AppUpdateManagerFactory::class)
class PlayUpdateService {
    companion object {
        private var store: FakeAppUpdateManager? = null
        private var owner: Context? = null

        @JvmStatic @Implementation
        protected fun create(context: Context): AppUpdateManager {
            val app = context.applicationContext
            // Each test runs in a new application, which starts on a store with no update.
            if (owner !== app) {
                store = FakeAppUpdateManager(app)
                owner = app
            }
            return store!!
        }
    }
}
