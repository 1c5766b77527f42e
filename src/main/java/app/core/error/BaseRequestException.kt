/*
 * Base type for request failures; the message may be null.
 */
package app.core.error

open class BaseRequestException(message: String? = null) : Exception(message)
