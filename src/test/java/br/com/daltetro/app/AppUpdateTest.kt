/*
 * Launches MainActivity under Robolectric while a FakeAppUpdateManager offers an update. The test
 * then drives the fake through acceptance, download start and download completion. It checks that
 * the confirmation dialog appears first and that the install screen appears only after the
 * download completes.
 */
package br.com.daltetro.app

import android.os.Looper
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

/** MainActivity's Play update check against the Play Store stand-in. */
@RunWith(AndroidJUnit4::class)
class AppUpdateTest {
    @Test
    fun anAvailableUpdateStartsTheFlexibleFlowAndInstallsOnceDownloaded() {
        TestAccounts.fresh()
        val store = AppUpdateManagerFactory.create(TestAccounts.context) as FakeAppUpdateManager
        store.setUpdateAvailable(2)
        ActivityScenario.launch(MainActivity::class.java).use {
            // Idling the main looper lets MainActivity's asynchronous update check finish before
            // the dialog is checked.
            shadowOf(Looper.getMainLooper()).idle()
            assertTrue(store.isConfirmationDialogVisible)
            store.userAcceptsUpdate()
            store.downloadStarts()
            assertFalse(store.isInstallSplashScreenVisible)
            store.downloadCompletes()
            // Idles again so the download-complete callback reaches the activity before the
            // install screen is checked.
            shadowOf(Looper.getMainLooper()).idle()
            assertTrue(store.isInstallSplashScreenVisible)
        }
    }
}
