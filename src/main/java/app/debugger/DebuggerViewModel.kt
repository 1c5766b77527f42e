/*
 * Holds the debugger screen's state as LiveData and runs every repository read and write on the
 * SDK's task handler. On construction it loads the stored config. If that config is still valid,
 * the state becomes ENABLED; otherwise logging is enabled at the default level. Enabling,
 * disabling and extending expiry each run as queued tasks that write to the repository first and
 * then post results. Observers therefore see a change only after its task has run, and postValue
 * delivers it on the main thread.
 */
package app.debugger

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.remotelog.DebuggerUtils
import app.util.getCurrentTimeMillis
import app.remotelog.model.DebuggerConfig
import java.util.UUID
import app.debugger.model.DebuggerState
import app.debugger.repository.DebuggerRepository
import app.core.model.SdkInstance

internal class DebuggerViewModel(
    private val defaultLogLevel: Int,
    private val sdkInstance: SdkInstance,
    private val repository: DebuggerRepository
) : ViewModel() {
    private val tag = "SDKDebugger_1.2.0_DebuggerViewModel"
    /**
     * Starts as LOADING so the screen has a state before any task posts ENABLED or DISABLED.
     */
    private val debuggerState = MutableLiveData<DebuggerState>(DebuggerState.LOADING)
    /**
     * Has no initial value, so observers receive nothing until a config is posted.
     */
    private val debuggerConfig = MutableLiveData<DebuggerConfig>()
    private val appIdData = MutableLiveData<String>()
    private val instanceIdData = MutableLiveData<String>()

    init {
        init()
    }

    private fun init() {
        // Runs through the task handler, so the repository reads in initializeState happen there
        // and not on the thread that creates the ViewModel.
        sdkInstance.taskHandler.execute(::initializeState)
    }

    private fun initializeState() {
        try {
            sdkInstance.logger.log { "$tag init(): " }
            val debuggerConfig = repository.getDebuggerConfig()

            // A stored config is kept only if DebuggerUtils accepts it at the current time;
            // otherwise a fresh session is started with the default level.
            if (DebuggerUtils.isValid(debuggerConfig, getCurrentTimeMillis())) {
                debuggerState.postValue(DebuggerState.ENABLED)
            } else {
                enableDebugger(defaultLogLevel)
            }

            // The stored config is posted in both branches, together with the app and instance IDs
            // read from the repository.
            this.debuggerConfig.postValue(debuggerConfig)
            appIdData.postValue(repository.getAppId())
            instanceIdData.postValue(repository.getInstanceId())
        } catch (e: Throwable) {
            sdkInstance.logger.log(1, e) { "$tag init(): " }
        }
    }

    private fun enableDebuggerLogs(logLevel: Int) {
        try {
            sdkInstance.logger.log {
                "$tag enableDebuggerLogs(): logLevel = $logLevel"
            }

            // Example: enabling at time 1,000 ms gives an expiry of 7,201,000 ms, since two hours
            // is 7,200,000 ms.
            val debuggerConfig = DebuggerConfig(
                logLevel = logLevel,
                isValid = true,
                // logs stay enabled for two hours
                expiry = getCurrentTimeMillis() + 7200000L
            )

            // A new session ID is saved before the config, and persistState runs after both saves.
            repository.saveSessionId(createSessionId())
            repository.saveDebuggerConfig(debuggerConfig)
            repository.persistState()
            this.debuggerConfig.postValue(debuggerConfig)
            debuggerState.postValue(DebuggerState.ENABLED)
        } catch (e: Throwable) {
            sdkInstance.logger.log(1, e) { "$tag enableDebuggerLogs(): " }
        }
    }

    private fun disableDebuggerLogs() {
        try {
            sdkInstance.logger.log { "$tag disableDebuggerLogs(): " }
            val debuggerConfig = DebuggerConfig.defaultConfig()
            // Stored data and the session are cleared before the default config and DISABLED are
            // posted.
            repository.clearData()
            repository.clearSession()
            this.debuggerConfig.postValue(debuggerConfig)
            debuggerState.postValue(DebuggerState.DISABLED)
        } catch (e: Throwable) {
            sdkInstance.logger.log(1, e) { "$tag disableDebuggerLogs(): " }
        }
    }

    private fun updateExpiry(logLevel: Int) {
        try {
            sdkInstance.logger.log { "$tag updateDebuggerExpiry(): " }
            // Uses the same 7,200,000 ms window as enableDebuggerLogs; computing newExpiry once
            // gives the posted config and the saved config the same value.
            val newExpiry = getCurrentTimeMillis() +
                    7200000L

            debuggerConfig.postValue(
                DebuggerConfig(
                    logLevel = logLevel,
                    isValid = true,
                    expiry = newExpiry
                )
            )

            repository.saveDebuggerConfig(
                DebuggerConfig(
                    logLevel = logLevel,
                    isValid = true,
                    expiry = newExpiry
                )
            )
            // Extending the expiry also saves a new session ID, but it does not change
            // debuggerState.
            repository.saveSessionId(createSessionId())
        } catch (e: Throwable) {
            sdkInstance.logger.log(1, e) { "$tag updateDebuggerExpiry(): " }
        }
    }

    private fun createSessionId(): String {
        // The current millis and a random UUID joined by a hyphen, such as 1000 followed by "-"
        // and the UUID text.
        return "${getCurrentTimeMillis()}-${UUID.randomUUID()}"
    }

    fun disableDebugger() {
        sdkInstance.taskHandler.execute(::disableDebuggerLogs)
    }

    /**
     * Also called by initializeState when the stored config is not valid, which queues a second
     * task.
     */
    fun enableDebugger(logLevel: Int) {
        sdkInstance.taskHandler.execute {
            enableDebuggerLogs(logLevel)
        }
    }

    /**
     * Returned as read-only LiveData, so callers can observe but cannot post values.
     */
    fun getDebuggerConfigLiveData(): LiveData<DebuggerConfig> {
        return debuggerConfig
    }

    fun getDebuggerStateLiveData(): LiveData<DebuggerState> {
        return debuggerState
    }

    fun getAppIdLiveData(): LiveData<String> {
        return appIdData
    }

    fun getInstanceIdLiveData(): LiveData<String> {
        return instanceIdData
    }

    fun updateDebuggerExpiry(logLevel: Int) {
        sdkInstance.taskHandler.execute {
            updateExpiry(logLevel)
        }
    }
}
