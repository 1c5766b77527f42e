/*
 * Models one running SDK instance: its identity, its config, its logger and its executor. Also
 * holds the backend switches and the two possible results of a sync.
 */
package app.core.model

import app.model.InstanceMeta
import app.remotelog.Logger
import config.InitConfig
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * One initialised SDK: its config, its logger and its own background thread, which runs queued
 * work in order.
 */
class SdkInstance internal constructor(
    val instanceMeta: InstanceMeta,
    initConfig: InitConfig,
    val remoteConfig: RemoteConfig
) {
    /**
     * Only updateConfig replaces the config; readers such as the debugger and the log adapter pick
     * up the new value on their next access.
     */
    internal var initConfig = initConfig
        private set

    val logger = Logger("SDK_${instanceMeta.instanceId}")

    /**
     * The thread is a daemon, so it never keeps the process alive; with a single thread, queued
     * tasks never overlap.
     */
    val taskHandler: ExecutorService = Executors.newSingleThreadExecutor { Thread(it).apply { isDaemon = true } }

    internal fun updateConfig(config: InitConfig) {
        initConfig = config
    }
}

/**
 * Config the backend may switch off; nothing fetches it yet, so everything stays on.
 */
class RemoteConfig(val isAppEnabled: Boolean = true, val moduleStatus: ModuleStatus = ModuleStatus())

class ModuleStatus(val isPelroTroEnabled: Boolean = true, val isInAppEnabled: Boolean = true)

/**
 * A sync either carries its data or is the one shared failure object.
 */
sealed class SyncResult

class SyncSuccess(val data: Any) : SyncResult()

object SyncFailure : SyncResult()
