/*
 * Debugger settings stored as JSON; the default is log level 5, invalid, with expiry -1.
 */
package app.remotelog.model

import kotlinx.serialization.Serializable

@Serializable
data class DebuggerConfig(val logLevel: Int, val isValid: Boolean, val expiry: Long) {
    companion object {
        fun defaultConfig() = DebuggerConfig(5, false, -1)
    }
}
