/*
 * A debugger config counts only while it is marked valid and its expiry lies after now.
 */
package app.remotelog

import app.remotelog.model.DebuggerConfig

object DebuggerUtils {
    fun isValid(config: DebuggerConfig, now: Long) = config.isValid && config.expiry > now
}
