/*
 * Defines the local side of PelroTro sync and implements it on the instance's preferences. It
 * answers whether sync is allowed, records when the last sync ran, decides whether another is due,
 * and builds the base request for the call.
 */
package app.pelrotro.repository.local

import android.content.Context
import app.core.FeatureModuleProvider
import app.core.model.SdkInstance
import app.util.getCurrentTimeMillis
import app.util.minutesToMillis
import com.moengage.core.internal.model.network.BaseRequest
import initializer.MoEngageInitializer
import state.SdkState
import app.util.createBaseRequest as buildBaseRequest

interface LocalRepository {
    fun isLocalSyncEnabled(): Boolean
    fun clearSyncData()
    fun isSyncRequired(): Boolean
    fun setLastSyncTime(lastSyncTime: Long)
    fun getLastSyncTime(): Long
    fun createBaseRequest(): BaseRequest
}

/** Sync state in the instance's storage; a sync is due once the last one is older than the interval. */
class LocalRepositoryImpl(
    private val context: Context,
    private val sdkInstance: SdkInstance,
    private val syncInterval: Long = minutesToMillis(15)
) : LocalRepository {
    /**
     * A getter, so the shared StorageController is looked up on each use; all reads and writes go
     * to that instance's preferences file.
     */
    private val preferences get() = FeatureModuleProvider.storageController(context, sdkInstance).preferences

    /** Sync follows the SDK state the app gave at start. */
    override fun isLocalSyncEnabled() = MoEngageInitializer.sdkStates[sdkInstance.initConfig.appId] == SdkState.ENABLED

    override fun clearSyncData() {
        // Removing the key makes getLastSyncTime read 0 again, so the next check finds a sync due.
        preferences.edit().remove("pelrotro_last_sync").apply()
    }

    /**
     * With the 15-minute default of 900000 ms and a last sync at 1000000, a sync is due once now
     * passes 1900000; an unset time reads as 0, so the first check is due.
     */
    override fun isSyncRequired() = getCurrentTimeMillis() - getLastSyncTime() > syncInterval

    override fun setLastSyncTime(lastSyncTime: Long) {
        preferences.edit().putLong("pelrotro_last_sync", lastSyncTime).apply()
    }

    override fun getLastSyncTime() = preferences.getLong("pelrotro_last_sync", 0)

    /**
     * Calls the shared builder in app.util, imported under another name so it does not clash with
     * this method.
     */
    override fun createBaseRequest() = buildBaseRequest(context, sdkInstance)
}
