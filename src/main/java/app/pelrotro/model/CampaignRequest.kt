/*
 * Inputs to a PelroTro sync request, and the JSON the backend returned for it.
 */
package app.pelrotro.model

import com.moengage.core.internal.model.network.BaseRequest
import org.json.JSONObject

class CampaignRequest(val baseRequest: BaseRequest, val lastSyncTime: Long, val fromAppOpen: Boolean, val syncParam: String)

class CampaignData(val payload: JSONObject)
