/*
 * Encrypts text with RSA or AES-GCM and decrypts AES, always exchanging Base64 strings. Stored
 * data uses the per-instance AES key that dataKey creates once and keeps in a private preferences
 * file. Encryption and the encrypted storage handler share that key.
 */
package security

import android.content.Context
import app.core.model.SdkInstance
import app.model.InstanceMeta
import encryption.EncryptionAlgorithm
import java.security.KeyFactory
import java.security.SecureRandom
import java.security.interfaces.RSAPublicKey
import java.security.spec.X509EncodedKeySpec
import java.util.Base64
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

object Encryptor {
    /**
     * RSA takes an X.509 public key and encrypts block by block; AES (GCM) puts its random IV
     * before the text. The result is Base64.
     */
    fun encrypt(algorithm: EncryptionAlgorithm, key: ByteArray, text: String): String {
        val bytes = text.toByteArray()
        val out = when (algorithm) {
            EncryptionAlgorithm.RSA -> {
                val publicKey = KeyFactory.getInstance("RSA").generatePublic(X509EncodedKeySpec(key)) as RSAPublicKey
                val cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding").apply { init(Cipher.ENCRYPT_MODE, publicKey) }
                // PKCS#1 padding costs 11 bytes per block. A 2048-bit key therefore takes 245-byte
                // chunks, so 500 bytes become three 256-byte blocks, or 768 bytes.
                bytes.asList().chunked(publicKey.modulus.bitLength() / 8 - 11)
                    .flatMap { cipher.doFinal(it.toByteArray()).asList() }.toByteArray()
            }
            EncryptionAlgorithm.AES -> {
                // A fresh 12-byte IV on every call makes the same text encrypt differently each
                // time. "abc" gives 12 + 3 + 16 tag bytes = 31 bytes, which is 44 Base64
                // characters.
                val iv = ByteArray(12).also(SecureRandom()::nextBytes)
                iv + aes(Cipher.ENCRYPT_MODE, key, iv).doFinal(bytes)
            }
        }
        return Base64.getEncoder().encodeToString(out)
    }

    /** AES only: the inverse of encrypt. */
    fun decrypt(key: ByteArray, text: String): String {
        val bytes = Base64.getDecoder().decode(text)
        // Treats the first 12 bytes as the IV and decrypts the rest. A wrong key or altered text
        // fails the tag check with AEADBadTagException.
        return String(aes(Cipher.DECRYPT_MODE, key, bytes.copyOf(12)).doFinal(bytes, 12, bytes.size - 12))
    }

    /**
     * 128-bit tag; the key's length selects the AES variant, so dataKey's 32 bytes give AES-256.
     */
    private fun aes(mode: Int, key: ByteArray, iv: ByteArray) =
        Cipher.getInstance("AES/GCM/NoPadding").apply { init(mode, SecretKeySpec(key, "AES"), GCMParameterSpec(128, iv)) }
}

/** Encrypts the SDK's stored data with an AES key kept per instance. */
object Encryption {
    fun encrypt(context: Context, sdkInstance: SdkInstance, text: String) =
        Encryptor.encrypt(EncryptionAlgorithm.AES, dataKey(context, sdkInstance.instanceMeta), text)

    fun decrypt(context: Context, sdkInstance: SdkInstance, text: String) =
        Encryptor.decrypt(dataKey(context, sdkInstance.instanceMeta), text)
}

/**
 * Synchronized, so two first callers can't each generate and store a different key for the same
 * instance.
 */
@Synchronized
internal fun dataKey(context: Context, instanceMeta: InstanceMeta): ByteArray {
    val preferences = context.getSharedPreferences("sdk_keys", Context.MODE_PRIVATE)
    // The key is generated once per instance id and committed synchronously before it is returned,
    // so later calls decode the same 32 bytes.
    val key = preferences.getString(instanceMeta.instanceId, null)
        ?: Base64.getEncoder().encodeToString(KeyGenerator.getInstance("AES").apply { init(256) }.generateKey().encoded)
            .also { preferences.edit().putString(instanceMeta.instanceId, it).commit() }
    return Base64.getDecoder().decode(key)
}
