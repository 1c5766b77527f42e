/*
 * Holds the remote-logging interval and switch given at initialisation.
 */
package app.config

data class RemoteLoggingConfig(val syncInterval: Long, val isEnabled: Boolean)
