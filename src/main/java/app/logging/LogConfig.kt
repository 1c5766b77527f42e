/*
 * Remote-logging settings as stored per instance, and the sources that can turn logging on.
 */
package app.logging

/** syncTime is when remote logging ends, -1 for never. */
data class LogConfig(val syncInterval: Long, val isEnabled: Boolean, val syncTime: Long)

enum class RemoteLogSource {
    SDK_DEBUGGER,
    REMOTE_CONFIG
}
