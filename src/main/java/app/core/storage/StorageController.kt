/*
 * Reads and writes an instance's identifiers and tracking flags in a preferences file named by its
 * instance id, so two instances never share values. getUniqueId is synchronised, so two first
 * calls cannot each create and store a different id; apply updates the in-memory value at once and
 * writes to disk later.
 */
package app.core.storage

import android.content.Context
import app.core.model.SdkInstance
import config.FeatureStatus
import java.util.UUID

/** The instance's own SharedPreferences. */
class StorageController(context: Context, sdkInstance: SdkInstance) {
    val preferences = context.getSharedPreferences("sdk_${sdkInstance.instanceMeta.instanceId}", Context.MODE_PRIVATE)

    fun getEncryptionKeyJson(): String? = preferences.getString("encryption_key", null)

    /** Made on the first call and kept. */
    @Synchronized
    fun getUniqueId(): String = preferences.getString("unique_id", null)
        ?: UUID.randomUUID().toString().also { preferences.edit().putString("unique_id", it).apply() }

    /**
     * Tracking flags read as off when they were never stored.
     */
    fun getVersionTracking() = FeatureStatus(preferences.getBoolean("version_tracking", false))

    fun getGaidTracking() = FeatureStatus(preferences.getBoolean("gaid_tracking", false))

    fun getAdvertisingId(): String = preferences.getString("advertising_id", "")!!

    fun getPushSerialisation(): Boolean = preferences.getBoolean("push_serialisation", false)
}
