/*
 * Keeps one controller and one cache per SDK instance, each made on first request; the controller
 * reads its state back through this cache map.
 */
package app.inappcore

import app.core.model.SdkInstance
import java.util.concurrent.ConcurrentHashMap

object InAppModuleProvider {
    private val controllers = ConcurrentHashMap<SdkInstance, InAppController>()
    private val caches = ConcurrentHashMap<SdkInstance, InAppCache>()

    fun getControllerForInstance(sdkInstance: SdkInstance) = controllers.getOrPut(sdkInstance) { InAppController(sdkInstance) }

    fun getCacheForInstance(sdkInstance: SdkInstance) = caches.getOrPut(sdkInstance) { InAppCache() }
}
