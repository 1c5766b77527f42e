/*
 * Hands out one helper of each kind per SDK instance: storage, remote logging and request
 * handlers. Each is made on the first request and the same object is returned afterwards. Entries
 * are keyed by the instance together with the requested class, so different kinds never collide.
 * Once an object exists, the context passed on later calls is not used.
 */
package app.core

import android.content.Context
import app.core.model.SdkInstance
import app.core.storage.StorageController
import app.remotelog.RemoteLogHandler
import app.remotelog.RemoteLogStorage
import authorization.AuthorizationRequestHandler
import network.AuthorityRequestHandler
import java.util.concurrent.ConcurrentHashMap

/** Makes each part once per instance and keeps it. */
object FeatureModuleProvider {
    private val parts = ConcurrentHashMap<Pair<SdkInstance, Class<*>>, Any>()

    /**
     * The cast holds because each key carries the class of the value stored under it.
     */
    private inline fun <reified T : Any> kept(sdkInstance: SdkInstance, crossinline make: () -> T): T =
        parts.getOrPut(sdkInstance to T::class.java) { make() } as T

    fun storageController(context: Context, sdkInstance: SdkInstance) =
        kept(sdkInstance) { StorageController(context, sdkInstance) }

    fun getRemoteLogStorage(context: Context, sdkInstance: SdkInstance) =
        kept(sdkInstance) { RemoteLogStorage(context, sdkInstance) }

    fun getRemoteLogHandler(context: Context, sdkInstance: SdkInstance) =
        kept(sdkInstance) { RemoteLogHandler(context, sdkInstance) }

    fun authorizationRequestHandler(context: Context, sdkInstance: SdkInstance) =
        kept(sdkInstance) { AuthorizationRequestHandler(context, sdkInstance) }

    fun authorityRequestHandler(context: Context, sdkInstance: SdkInstance) =
        kept(sdkInstance) { AuthorityRequestHandler() }
}
