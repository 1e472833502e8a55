// Stand-in for firebase-auth's AuthResult, GetTokenResult and FirebaseAuthException (with the SDK's
// error codes), plus the helper that turns a StubAuthBackend call into a completed Task.
package com.google.firebase.auth

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.FirebaseException

class AuthResult internal constructor()

class GetTokenResult internal constructor(val token: String?)

class FirebaseAuthException(val errorCode: String, message: String) : FirebaseException(message)

// Tasks complete at once; listeners still run on the main thread or the given activity's.
internal fun <T> authTask(block: () -> T?): Task<T> =
    try {
        Tasks.forResult<T>(block())
    } catch (e: FirebaseAuthException) {
        Tasks.forException(e)
    }
