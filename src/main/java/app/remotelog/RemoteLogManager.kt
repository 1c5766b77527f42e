/*
 * Turns on remote logging for each SDK instance, either from the instance's remote logging config
 * or from a log config stored earlier, and turns it off again. setupLogger queues the work on the
 * instance's task handler, where setupLoggerSafely runs the setup for the given source under one
 * lock. Both setup paths end in addRemoteAdaptersIfRequired, which the first time adds one global
 * ContextLogAdapter and registers this object with ListenerRegistry, and adds at most one
 * InstanceLogAdapter per instance. loggerInitialised and loggerInstances are read and written only
 * under that lock.
 */
package app.remotelog

import android.content.Context
import app.config.RemoteLoggingConfig
import app.core.FeatureModuleProvider
import app.core.SdkInstanceManager
import app.lifecycle.ListenerRegistry
import app.logging.LogConfig
import app.logging.RemoteLogSource
import app.core.model.SdkInstance
import app.module.ModuleInitializer
import app.util.getCurrentTimeMillis

/**
 * A [ModuleInitializer] implementation responsible for managing remote log lifecycle
 */
object RemoteLogManager : ModuleInitializer {

    private val lock = Any()
    /**
     * Set once the global adapter has been added; it is never reset here, so the global adapter is
     * added only once per process.
     */
    private var loggerInitialised = false
    /**
     * Marks instances that already got an InstanceLogAdapter; entries are only ever set to true,
     * so a missing entry means none has been added yet.
     */
    private val loggerInstances = mutableMapOf<SdkInstance, Boolean>()

    private fun addRemoteAdaptersIfRequired(context: Context, sdkInstance: SdkInstance) {
        val tag = "Core__RemoteLogManager addRemoteAdaptersIfRequired() : "
        sdkInstance.logger.log { tag }
        // ContextLogAdapter forwards each global log line to an InstanceLogAdapter built for every
        // known instance, so one global adapter covers all instances.
        if (!loggerInitialised) {
            sdkInstance.logger.log { "${tag}initialising global remote logging" }
            ListenerRegistry.register(this)
            Logger.addAdapter(ContextLogAdapter(context))
            loggerInitialised = true
        }

        if (loggerInstances[sdkInstance] == null) {
            sdkInstance.logger.log { "${tag}adding instance remote log adapters" }
            sdkInstance.logger.addAdapter(InstanceLogAdapter(context, sdkInstance))
            loggerInstances[sdkInstance] = true
        }
    }

    /**
     * Triggers a sync through the remote log handler of the instance
     */
    private fun refreshRemoteLogHandler(context: Context, instance: SdkInstance) {
        val remoteLogHandler =
            FeatureModuleProvider.getRemoteLogHandler(context = context, sdkInstance = instance)
        remoteLogHandler.sync()
    }

    private fun setupLoggerSafely(
        sdkInstance: SdkInstance,
        remoteLogSource: RemoteLogSource,
        context: Context
    ) {
        try {
            // One lock serialises setup across all instances, so two instances set up at the same
            // time cannot both add the global adapter.
            synchronized(lock) {
                sdkInstance.logger.log { "Core__RemoteLogManager setupLogger() : $remoteLogSource" }
                when (remoteLogSource) {
                    RemoteLogSource.SDK_DEBUGGER -> setupSdkDebuggerLogger(context, sdkInstance)
                    RemoteLogSource.REMOTE_CONFIG -> setupRemoteConfigLogger(context, sdkInstance)
                }
            }
        } catch (e: Throwable) {
            sdkInstance.logger.log(1, e) { "Core__RemoteLogManager setupLogger() : " }
        }
    }

    /**
     * Setup remote logging from remote config
     */
    private fun setupRemoteConfigLogger(context: Context, sdkInstance: SdkInstance) {
        val tag = "Core__RemoteLogManager setupRemoteConfigLogger() : "
        sdkInstance.logger.log { tag }

        val remoteConfig = sdkInstance.initConfig.remoteLoggingConfig

        // Runs only when the config enables logging and the instance has no adapter yet, so a
        // repeated call neither re-adds adapters nor overwrites the stored config.
        if (remoteConfig.isEnabled && loggerInstances[sdkInstance] == null) {
            addRemoteAdaptersIfRequired(context, sdkInstance)
            val logStorage =
                FeatureModuleProvider.getRemoteLogStorage(context = context, sdkInstance = sdkInstance)
            // Stores a config built from the configured sync interval, true and -1; a syncTime of
            // -1 later passes the check in setupSdkDebuggerLogger no matter what the clock says.
            logStorage.saveLogConfig(LogConfig(remoteConfig.syncInterval, true, -1L))
        }
    }

    /**
     * Setup remote logging from SDK debugger
     */
    private fun setupSdkDebuggerLogger(context: Context, sdkInstance: SdkInstance) {
        val tag = "Core__RemoteLogManager setupSDKDebuggerLogger() : "
        sdkInstance.logger.log { tag }

        val logStorage =
            FeatureModuleProvider.getRemoteLogStorage(context = context, sdkInstance = sdkInstance)
        val logConfig = logStorage.getLogConfig()
        // Example: a stored syncTime one minute ahead of now enables logging, and one a minute in
        // the past does not, unless it is -1.
        if (logConfig.isEnabled && (logConfig.syncTime > getCurrentTimeMillis() || logConfig.syncTime == -1L)) {
            addRemoteAdaptersIfRequired(context, sdkInstance)
            val updatedRemoteConfig =
                RemoteLoggingConfig(logConfig.syncInterval, true)
            // Turns the stored settings into an enabled RemoteLoggingConfig on the instance, so
            // initialize and disableLogger then see logging as on.
            sdkInstance.updateConfig(sdkInstance.initConfig.copy(remoteLoggingConfig = updatedRemoteConfig))
        }
    }

    override fun initialize(context: Context) {
        // Only instances whose config already has remote logging on get a sync, and each sync runs
        // on that instance's own task handler.
        SdkInstanceManager.instances.values.forEach { sdkInstance ->
            if (sdkInstance.initConfig.remoteLoggingConfig.isEnabled) {
                sdkInstance.taskHandler.submit {
                    refreshRemoteLogHandler(context, sdkInstance)
                }
            }
        }
    }

    fun disableLogger(context: Context, sdkInstance: SdkInstance) {
        sdkInstance.logger.log { "Core__RemoteLogManager disableLogger() : disabling remote logging" }

        //remote logging for this instance is already disabled
        val isEnabled = sdkInstance.initConfig.remoteLoggingConfig.isEnabled
        // An instance that is already off returns before any sync or clearing happens.
        if (!isEnabled) {
            sdkInstance.logger.log(2) { "Core__RemoteLogManager disableLogger() : logs already disabled" }
            return
        }

        with(FeatureModuleProvider) {
            // Syncing before clearLogs gives stored logs a chance to be sent before they are
            // deleted; the reverse order would discard them unsent.
            getRemoteLogHandler(context, sdkInstance).sync()
            getRemoteLogStorage(context, sdkInstance).clearLogs()
        }

        val updatedRemoteConfig =
            RemoteLoggingConfig(0, false)
        // A sync interval of 0 and false mark logging off, which makes a second disableLogger call
        // return early.
        sdkInstance.updateConfig(sdkInstance.initConfig.copy(remoteLoggingConfig = updatedRemoteConfig))
    }

    /**
     * Add a new logger adapter for the SDK instance
     */
    fun setupLogger(context: Context, sdkInstance: SdkInstance, remoteLogSource: RemoteLogSource) {
        sdkInstance.taskHandler.execute {
            setupLoggerSafely(sdkInstance, remoteLogSource, context)
        }
    }
}
