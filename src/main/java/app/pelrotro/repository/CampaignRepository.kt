/*
 * Presents a local and a remote repository behind both their interfaces, passing each override to
 * one of them, and adds fetchCampaignData on top. That method first checks canSync. It then builds
 * a CampaignRequest from the local base request and the last sync time, and sends it through the
 * remote repository. The sync time is recorded only on success. None of the declared exceptions
 * are caught here.
 */
package app.pelrotro.repository

import app.util.getCurrentTimeMillis
import com.moengage.core.internal.model.network.BaseRequest
import app.core.error.BaseRequestException
import app.core.exception.DisabledException
import app.core.exception.SyncFailedException
import app.core.defaults.DefaultValues
import app.pelrotro.model.CampaignData
import app.pelrotro.model.CampaignRequest
import app.pelrotro.repository.local.LocalRepository
import app.pelrotro.repository.remote.RemoteRepository
import app.core.model.SdkInstance
import app.core.model.SyncFailure
import app.core.model.SyncResult
import app.core.model.SyncSuccess
import org.json.JSONException

class CampaignRepository(
    private val localRepository: LocalRepository,
    private val remoteRepository: RemoteRepository,
    private val sdkInstance: SdkInstance
) : LocalRepository, RemoteRepository {
    override fun isLocalSyncEnabled(): Boolean = localRepository.isLocalSyncEnabled()

    override fun clearSyncData() {
        localRepository.clearSyncData()
    }

    @Throws(JSONException::class)
    override fun isSyncRequired(): Boolean {
        return localRepository.isSyncRequired()
    }

    override fun setLastSyncTime(lastSyncTime: Long) {
        localRepository.setLastSyncTime(lastSyncTime)
    }

    override fun getLastSyncTime(): Long = localRepository.getLastSyncTime()

    /**
     * Only this override goes to remoteRepository; every other override goes to localRepository.
     */
    override fun executeRequest(request: CampaignRequest): SyncResult {
        return remoteRepository.executeRequest(request)
    }

    @Throws(JSONException::class, BaseRequestException::class)
    override fun createBaseRequest(): BaseRequest {
        return localRepository.createBaseRequest()
    }

    // Sync only when it is due, the app and the feature are enabled and local sync is allowed
    private val canSync: Boolean
        get() = isSyncRequired() &&
                sdkInstance.remoteConfig.isAppEnabled &&
                sdkInstance.remoteConfig.moduleStatus.isPelroTroEnabled &&
                isLocalSyncEnabled()


    /**
     * canSync is checked first, so a disabled account, SDK or feature throws DisabledException
     * before any request is built. isSyncRequired is evaluated first in canSync and can itself
     * throw JSONException.
     */
    @Throws(
        DisabledException::class,
        SyncFailedException::class,
        JSONException::class,
        BaseRequestException::class
    )
    fun fetchCampaignData(fromAppOpen: Boolean): CampaignData {
        if (!canSync) throw DisabledException("Account/SDK/Feature disabled.")

        // The request carries the last sync time as read before the call. A SyncFailure becomes
        // SyncFailedException and leaves that time unchanged, so the next call sends it again.
        return when (val response = executeRequest(
            CampaignRequest(
                baseRequest = createBaseRequest(),
                lastSyncTime = getLastSyncTime(),
                fromAppOpen = fromAppOpen,
                syncParam = DefaultValues.getDefaultSyncParam()
            )
        )) {
            is SyncSuccess -> {
                // Records when the success was handled. For example, a request sent with last sync
                // 5,000 that succeeds at 9,000 stores 9,000.
                setLastSyncTime(getCurrentTimeMillis())
                response.data as CampaignData
            }
            is SyncFailure -> throw SyncFailedException("API Sync Failed")
        }
    }

}
