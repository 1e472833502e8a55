/*
 * Decides whether biometric unlock is possible and shows the platform BiometricPrompt. The outcome
 * is reported as a success flag plus a Portuguese message. authenticate asks unavailableReason
 * first and builds the prompt only when that returns null. Success, cancellation, errors and
 * exceptions all reach the same onResult callback.
 */
package br.com.daltetro.app

import android.app.Activity
import android.hardware.biometrics.BiometricManager
import android.hardware.biometrics.BiometricPrompt
import android.hardware.fingerprint.FingerprintManager
import android.os.Build
import android.os.CancellationSignal

object NativeBiometrics {
    /**
     * Returns null when biometrics can be used and a message otherwise. Below Android 9 it is
     * always unavailable. Android 10 and later map canAuthenticate codes to messages. Android 9
     * falls through to the FingerprintManager checks.
     */
    fun unavailableReason(activity: Activity): String? {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) return "Biometria no aplicativo exige Android 9 ou mais recente."
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val manager = activity.getSystemService(BiometricManager::class.java) ?: return "Leitor biometrico nao disponivel neste aparelho."
            return when (manager.canAuthenticate()) {
                BiometricManager.BIOMETRIC_SUCCESS -> null
                BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED -> "Cadastre sua digital ou biometria nas Configuracoes do Android primeiro."
                BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE -> "Sensor biometrico temporariamente indisponivel."
                BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE -> "Este aparelho nao possui sensor biometrico compativel."
                else -> "A biometria nao esta disponivel neste momento."
            }
        }
        // Reached only on Android 9, where it checks for hardware and then for enrolled
        // fingerprints. A missing service gives a null manager and the hardware message.
        val manager = activity.getSystemService("fingerprint") as? FingerprintManager
        if (manager?.isHardwareDetected != true) return "Este aparelho nao possui sensor de digital compativel."
        if (!manager.hasEnrolledFingerprints()) return "Cadastre uma digital nas Configuracoes do Android primeiro."
        return null
    }

    fun authenticate(activity: Activity, onResult: (Boolean, String) -> Unit) {
        val reason = unavailableReason(activity)
        if (reason != null) { onResult(false, reason); return }
        // Explicit API-level guard before BiometricPrompt is touched, even though
        // unavailableReason already rejects these versions.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) { onResult(false, "Biometria indisponivel."); return }
        try {
            val prompt = BiometricPrompt.Builder(activity)
                .setTitle("Desbloquear Caderneta Facil")
                .setSubtitle("Use sua biometria cadastrada no Android")
                .setNegativeButton("Cancelar", activity.mainExecutor) { _, _ -> onResult(false, "Biometria cancelada. Tente novamente ou entre com senha.") }
                .build()
            // onAuthenticationFailed is not overridden, so a rejected finger leaves the prompt
            // open, and only success or a terminal error calls onResult.
            prompt.authenticate(CancellationSignal(), activity.mainExecutor, object : BiometricPrompt.AuthenticationCallback() {
                override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                    onResult(true, "Identidade confirmada.")
                }
                // Every error code gets the same message, and errString is not used.
                override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
                    onResult(false, "Nao foi possivel validar a biometria. Tente novamente ou entre com senha.")
                }
            })
        } catch (_: Exception) {
            // Any exception while building or showing the prompt is reported as a failure.
            onResult(false, "Falha ao abrir a biometria do Android. Use sua senha.")
        }
    }
}
