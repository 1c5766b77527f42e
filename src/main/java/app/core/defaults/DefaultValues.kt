/*
 * Fixed defaults for request authentication and for the sync parameter sent to the backend.
 */
package app.core.defaults

object DefaultValues {
    fun shouldAuthenticateRequest(): Boolean = true

    fun getDefaultSyncParam(): String = "all"
}
