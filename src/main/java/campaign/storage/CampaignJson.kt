/*
 * Converts a primary event's name and time to and from the JSON stored for campaigns; both fields
 * are required when reading.
 */
package campaign.storage

import entity.PrimaryEventData
import org.json.JSONObject

internal object CampaignJson {
    fun toJson(data: PrimaryEventData): JSONObject = JSONObject().put("name", data.name).put("time", data.time)

    fun fromJson(json: JSONObject) = PrimaryEventData(json.getString("name"), json.getLong("time"))
}
