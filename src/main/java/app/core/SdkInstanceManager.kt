/*
 * Looks up SDK instances by app id, or gives the default instance when no id is given.
 */
package app.core

import app.core.model.SdkInstance
import java.util.concurrent.ConcurrentHashMap

object SdkInstanceManager {
    /** App id to its instance. */
    val instances = ConcurrentHashMap<String, SdkInstance>()

    fun getInstance(appId: String): SdkInstance? = instances[appId]

    /**
     * Gives the first instance marked as default in map iteration order, or null when none is
     * marked.
     */
    fun getDefaultInstance(): SdkInstance? = instances.values.firstOrNull { it.instanceMeta.isDefaultInstance }

    /** A null app id means the default instance. */
    fun findInstance(appId: String?): SdkInstance? = if (appId == null) getDefaultInstance() else getInstance(appId)
}
