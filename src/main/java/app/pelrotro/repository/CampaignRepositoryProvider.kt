/*
 * Builds one campaign repository per SDK instance, wiring in its local and remote parts, and
 * returns that same repository on every later call. Both parts keep the context given on the first
 * call.
 */
package app.pelrotro.repository

import android.content.Context
import app.core.model.SdkInstance
import app.pelrotro.repository.local.LocalRepositoryImpl
import app.pelrotro.repository.remote.RemoteRepositoryImpl
import java.util.concurrent.ConcurrentHashMap

object CampaignRepositoryProvider {
    private val repositories = ConcurrentHashMap<SdkInstance, CampaignRepository>()

    fun getRepositoryForInstance(context: Context, sdkInstance: SdkInstance) = repositories.getOrPut(sdkInstance) {
        CampaignRepository(LocalRepositoryImpl(context, sdkInstance), RemoteRepositoryImpl(context, sdkInstance), sdkInstance)
    }
}
