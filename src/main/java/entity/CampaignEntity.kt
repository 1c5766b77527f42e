/*
 * One stored trigger campaign: its JSON definition, module, event and expiry times, job id, and
 * the last primary event's name and time.
 */
package entity

import campaigns.CampaignModule
import org.json.JSONObject

data class CampaignEntity(
    val campaignId: String,
    val module: CampaignModule,
    val triggerCampaign: JSONObject,
    val primaryEventTime: Long,
    val campaignExpiryTime: Long,
    val secondaryEventTime: Long,
    val jobId: Int,
    val lastPrimaryEventData: PrimaryEventData
)

data class PrimaryEventData(val name: String, val time: Long)
