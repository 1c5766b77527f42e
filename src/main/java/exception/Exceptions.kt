/*
 * Request exceptions built on BaseRequestException; only EncryptionException may omit its message.
 */
package exception

import app.core.error.BaseRequestException

class EncryptionException(message: String? = null) : BaseRequestException(message)

class RequestException(message: String) : BaseRequestException(message)
