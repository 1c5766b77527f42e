/*
 * Chooses the cipher for Encryptor.encrypt; only AES has a matching decrypt.
 */
package encryption

enum class EncryptionAlgorithm {
    RSA,
    AES
}
