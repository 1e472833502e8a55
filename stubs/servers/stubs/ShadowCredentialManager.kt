/*
 * Stand-in: the device's credential service behind android.credentials.CredentialManager. Under
 * Robolectric that service never answers (androidx.credentials 1.3.0 takes this framework path on
 * SDK 35), so this Robolectric shadow, registered in src/test/resources/robolectric.properties,
 * answers in its place. The Google account signed in on this "device" is googleAccount (a test
 * picks it); a request for a Google ID token gets one for that account that the firebase-auth
 * stand-in accepts (StubAuthBackend.googleIdTokenFor). With no account, or no Google option asked
 * for, it fails as the service does: no credential. No credential is stored here, so clearing the
 * credential state has nothing to forget and succeeds.
 */
package stubs

import android.content.Context
import android.credentials.ClearCredentialStateException
import android.credentials.ClearCredentialStateRequest
import android.credentials.Credential
import android.credentials.CredentialManager
import android.credentials.GetCredentialException
import android.credentials.GetCredentialRequest
import android.credentials.GetCredentialResponse
import android.os.CancellationSignal
import android.os.OutcomeReceiver
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import com.google.firebase.auth.StubAuthBackend
import java.util.concurrent.Executor
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

@Implements(CredentialManager::class)
class ShadowCredentialManager {
    @Implementation
    protected fun getCredential(
        context: Context,
        request: GetCredentialRequest,
        cancellationSignal: CancellationSignal?,
        executor: Executor,
        callback: OutcomeReceiver<GetCredentialResponse, GetCredentialException>
    ) {
        val type = GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL
        val email = googleAccount?.takeIf { request.credentialOptions.any { it.type == type } }
        executor.execute {
            if (email == null) {
                callback.onError(GetCredentialException(GetCredentialException.TYPE_NO_CREDENTIAL, "No credentials available."))
            } else {
                val google = GoogleIdTokenCredential.Builder().setId(email).setIdToken(StubAuthBackend.googleIdTokenFor(email)).build()
                callback.onResult(GetCredentialResponse(Credential(type, google.data)))
            }
        }
    }

    @Implementation
    protected fun clearCredentialState(
        request: ClearCredentialStateRequest,
        cancellationSignal: CancellationSignal?,
        executor: Executor,
        callback: OutcomeReceiver<Void?, ClearCredentialStateException>
    ) {
        executor.execute { callback.onResult(null) }
    }

    companion object {
        /** The e-mail of the Google account signed in on the device, or null for none. */
        @Volatile
        var googleAccount: String? = null
    }
}
