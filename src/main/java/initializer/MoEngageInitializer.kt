/*
 * Registers an SDK instance for an app id. It stores the application context and builds the
 * instance from the builder's config with an empty RemoteConfig. It then records the instance and
 * its state under the app id, attaches lifecycle listeners and starts both remote loggers.
 */
package initializer

import android.content.Context
import app.core.SdkInstanceManager
import app.core.model.RemoteConfig
import app.core.model.SdkInstance
import app.lifecycle.ListenerRegistry
import app.logging.RemoteLogSource
import app.model.InstanceMeta
import app.remotelog.RemoteLogManager
import com.moengage.core.MoEngage
import state.SdkState
import java.util.concurrent.ConcurrentHashMap

object MoEngageInitializer {
    internal val sdkStates = ConcurrentHashMap<String, SdkState>()
    /**
     * Reading this before initialize has run throws UninitializedPropertyAccessException.
     */
    internal lateinit var context: Context

    /**
     * The first app id initialised is the default instance. Remote logging that a debugger session
     * or remote config began is set up again, so it resumes after a restart.
     */
    fun initialize(context: Context, builder: MoEngage.Builder, sdkState: SdkState) {
        this.context = context.applicationContext
        val appId = builder.initConfig.appId
        val default = SdkInstanceManager.getDefaultInstance()
        // The instance is marked default when no default exists yet or the default already has
        // this id, so initialising the default app again keeps it default.
        val sdkInstance = SdkInstance(
            InstanceMeta(appId, default == null || default.instanceMeta.instanceId == appId),
            builder.initConfig,
            RemoteConfig()
        )
        // Initialising the same app id again replaces the earlier instance and state.
        SdkInstanceManager.instances[appId] = sdkInstance
        sdkStates[appId] = sdkState
        ListenerRegistry.attach(builder.application)
        RemoteLogManager.setupLogger(this.context, sdkInstance, RemoteLogSource.REMOTE_CONFIG)
        RemoteLogManager.setupLogger(this.context, sdkInstance, RemoteLogSource.SDK_DEBUGGER)
    }
}
