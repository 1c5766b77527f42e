/*
 * Stores the debugger config in its own preferences file and mirrors it into the instance's
 * remote-log settings. Saving the config therefore switches remote logging on or off, and clearing
 * it resets those settings and detaches the logger. It also sets or clears the session id that
 * RemoteLogHandler attaches to uploaded logs.
 */
package app.debugger.repository

import android.content.Context
import app.core.FeatureModuleProvider
import app.core.model.SdkInstance
import app.logging.LogConfig
import app.logging.RemoteLogSource
import app.remotelog.RemoteLogManager
import app.remotelog.model.DebuggerConfig
import kotlinx.serialization.json.Json

class DebuggerRepository(private val context: Context, private val sdkInstance: SdkInstance) {
    private val preferences =
        context.getSharedPreferences("debugger_${sdkInstance.instanceMeta.instanceId}", Context.MODE_PRIVATE)
    /**
     * A getter, so each access goes through the provider, which gives back the same storage object
     * every time.
     */
    private val logStorage get() = FeatureModuleProvider.getRemoteLogStorage(context, sdkInstance)

    /**
     * A missing config yields the default, which is invalid and has expiry -1.
     */
    fun getDebuggerConfig(): DebuggerConfig =
        preferences.getString("config", null)?.let { Json.decodeFromString<DebuggerConfig>(it) }
            ?: DebuggerConfig.defaultConfig()

    /** Remote logging is kept on until the config expires. */
    fun saveDebuggerConfig(config: DebuggerConfig) {
        preferences.edit().putString("config", Json.encodeToString(config)).apply()
        // The interval comes from the init config, while enablement and end time come from the
        // debugger config.
        logStorage.saveLogConfig(
            LogConfig(sdkInstance.initConfig.remoteLoggingConfig.syncInterval, config.isValid, config.expiry)
        )
    }

    /**
     * Sets up remote logging with the debugger marked as its source.
     */
    fun persistState() = RemoteLogManager.setupLogger(context, sdkInstance, RemoteLogSource.SDK_DEBUGGER)

    fun clearData() {
        preferences.edit().remove("config").apply()
        // Interval 0, disabled and -1 are the same values getLogConfig returns when nothing is
        // stored.
        logStorage.saveLogConfig(LogConfig(0, false, -1))
        RemoteLogManager.disableLogger(context, sdkInstance)
    }

    fun saveSessionId(sessionId: String) {
        logStorage.sessionId = sessionId
    }

    fun clearSession() {
        logStorage.sessionId = null
    }

    fun getAppId() = sdkInstance.initConfig.appId

    fun getInstanceId() = sdkInstance.instanceMeta.instanceId
}
