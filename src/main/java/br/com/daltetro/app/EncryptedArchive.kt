package br.com.daltetro.app

import java.security.GeneralSecurityException
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.PBEKeySpec
import javax.crypto.spec.SecretKeySpec

/**
 * Password-encrypted backup bytes: magic "CFBK", version 1, a 16-byte salt, a 12-byte nonce, then
 * AES-256-GCM ciphertext with its 16-byte tag. The magic and version are authenticated too, so a
 * wrong password and any altered byte fail alike.
 */
object EncryptedArchive {
    private val MAGIC = "CFBK".toByteArray(Charsets.US_ASCII)
    private const val VERSION: Byte = 1
    private const val SALT = 16
    private const val NONCE = 12
    private const val TAG_BITS = 128
    // PBKDF2 with HMAC-SHA1 is the variant every Android release from minSdk 24 offers (SHA-256
    // arrives in API 26).
    private const val ITERATIONS = 600_000

    private fun header() = MAGIC + VERSION

    private fun key(password: CharArray, salt: ByteArray): SecretKeySpec {
        require(password.isNotEmpty()) { "Informe a senha do backup." }
        val spec = PBEKeySpec(password, salt, ITERATIONS, 256)
        try {
            return SecretKeySpec(SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).encoded, "AES")
        } finally {
            spec.clearPassword()
        }
    }

    fun encrypt(plain: ByteArray, password: CharArray): ByteArray {
        val random = SecureRandom()
        val salt = ByteArray(SALT).also(random::nextBytes)
        val nonce = ByteArray(NONCE).also(random::nextBytes)
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        cipher.init(Cipher.ENCRYPT_MODE, key(password, salt), GCMParameterSpec(TAG_BITS, nonce))
        cipher.updateAAD(header())
        return header() + salt + nonce + cipher.doFinal(plain)
    }

    fun decrypt(bytes: ByteArray, password: CharArray): ByteArray {
        val head = header()
        require(bytes.size >= head.size + SALT + NONCE + TAG_BITS / 8 &&
            bytes.copyOfRange(0, MAGIC.size).contentEquals(MAGIC)) { "Arquivo não é um backup da Caderneta Fácil." }
        require(bytes[MAGIC.size] == VERSION) { "Versão de backup não compatível." }
        val salt = bytes.copyOfRange(head.size, head.size + SALT)
        val nonce = bytes.copyOfRange(head.size + SALT, head.size + SALT + NONCE)
        return try {
            val cipher = Cipher.getInstance("AES/GCM/NoPadding")
            cipher.init(Cipher.DECRYPT_MODE, key(password, salt), GCMParameterSpec(TAG_BITS, nonce))
            cipher.updateAAD(head)
            cipher.doFinal(bytes, head.size + SALT + NONCE, bytes.size - head.size - SALT - NONCE)
        } catch (error: GeneralSecurityException) {
            // The GCM tag fails the same way for a wrong password and for a changed file.
            throw IllegalArgumentException("Senha incorreta ou arquivo alterado.", error)
        }
    }
}
