/*
 * Sends a PelroTro sync request to the backend and turns the reply into a SyncResult.
 */
package app.pelrotro.repository.remote

import android.content.Context
import app.core.model.SdkInstance
import app.core.model.SyncFailure
import app.core.model.SyncResult
import app.core.model.SyncSuccess
import app.pelrotro.model.CampaignData
import app.pelrotro.model.CampaignRequest
import network.RestClient
import org.json.JSONObject

interface RemoteRepository {
    fun executeRequest(request: CampaignRequest): SyncResult
}

class RemoteRepositoryImpl(private val context: Context, private val sdkInstance: SdkInstance) : RemoteRepository {
    override fun executeRequest(request: CampaignRequest): SyncResult {
        // The body carries the last sync time, whether the sync comes from an app open, and the
        // sync parameter; the base request is passed alongside it.
        val body = JSONObject().put("last_sync_time", request.lastSyncTime).put("from_app_open", request.fromAppOpen)
            .put("sync_param", request.syncParam)
        val response = RestClient.post(context, sdkInstance, "v1/pelrotro/sync", body, request.baseRequest)
        // Any non-success status maps to the single SyncFailure object; a thrown network error is
        // not caught here and reaches the caller.
        return if (response.isSuccess) SyncSuccess(CampaignData(JSONObject(response.body))) else SyncFailure
    }
}
