package campaign.storage

import entity.CampaignEntity
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import org.json.JSONObject
import security.Encryption
import app.core.model.SdkInstance
import campaigns.CampaignModule

/**
 * Class containing functions to convert [CampaignEntity] to [ContentValues] and [Cursor] rows to [CampaignEntity].
 */
internal class CampaignDao(
    private val context: Context, private val sdkInstance: SdkInstance
) {

    /**
     * Converts [CampaignEntity] object to [ContentValues] object.
     *
     * @param campaignEntity CampaignEntity object to be converted.
     *
     * @return A [ContentValues] object.
     *
     * @see [CampaignEntity]
     * @see [ContentValues]
     */
    fun toContentValues(
        campaignEntity: CampaignEntity
    ): ContentValues {
        // Column names here must match the positions readCampaign reads back (campaign_id at 1
        // through last_primary_event at 8).
        return ContentValues().apply {
            put("campaign_id", campaignEntity.campaignId)
            put("module", campaignEntity.module.name)
            // The trigger JSON is stored encrypted; readCampaign decrypts column 3 and parses it
            // back into a JSONObject.
            put("trigger_campaign_path", Encryption.encrypt(context,sdkInstance,campaignEntity.triggerCampaign.toString()))
            put("primary_event_time", campaignEntity.primaryEventTime)
            put("campaign_expiry_time", campaignEntity.campaignExpiryTime)
            put("time_for_secondary_event", campaignEntity.secondaryEventTime)
            put("job_id", campaignEntity.jobId)
            // Stored the same way as the trigger; readCampaign reads it back from column 8 via
            // CampaignJson.fromJson.
            put("last_primary_event", Encryption.encrypt(context,sdkInstance,CampaignJson.toJson(campaignEntity.lastPrimaryEventData).toString()))
        }
    }

    /**
     * Converts [Cursor] containing [CampaignEntity] rows to [List] of [CampaignEntity] objects.
     *
     * @param cursor [Cursor] object having selected [CampaignEntity] rows.
     *
     * @return [List] of [CampaignEntity] objects.
     *
     * @see [CampaignEntity]
     */
    fun readCampaigns(cursor: Cursor?): List<CampaignEntity> = cursor?.let {
        // moveToFirst returns false for an empty cursor, so no row is read and an empty list is
        // returned.
        if (it.moveToFirst()) {
            mutableListOf<CampaignEntity>().apply {
                do {
                    add(readCampaign(it))
                } while (it.moveToNext())
            }
        } else {
            emptyList()
        }
    } ?: emptyList()

    /**
     * Converts [Cursor] containing [CampaignEntity] rows to [List] of Ids of [CampaignEntity] objects.
     *
     * @param cursor [Cursor] object having selected [CampaignEntity] rows.
     *
     * @return [List] of Ids of [CampaignEntity] objects.
     *
     * @see [CampaignEntity]
     */
    fun readIds(cursor: Cursor?): List<Int> = cursor?.let {
        if (it.moveToFirst()) {
            mutableListOf<Int>().apply {
                do {
                    // The id is read from column 0, so the query must select the id first.
                    add(it.getInt(0))
                } while (it.moveToNext())
            }
        } else {
            emptyList()
        }
    } ?: emptyList()

    /**
     * Transform [Cursor] to [CampaignEntity] object.
     *
     * @param cursor A [Cursor] object containing a selected [CampaignEntity] row.
     *
     * @return A [CampaignEntity] object.
     *
     * @see [CampaignEntity]
     * @see [Cursor]
     */
    fun readCampaign(
        cursor: Cursor
    ): CampaignEntity {
        // Columns are read by position 1 to 8; column 0 is not read here.
        val campaignId = cursor.getString(1)
        // valueOf throws IllegalArgumentException if the stored name is not a CampaignModule
        // constant.
        val module = CampaignModule.valueOf(cursor.getString(2))
        // JSONObject throws JSONException if the decrypted text is not a JSON object.
        val triggerCampaign = JSONObject(Encryption.decrypt(context,sdkInstance,cursor.getString(3)))
        val primaryEventTime = cursor.getLong(4)
        val expiryTime = cursor.getLong(5)
        val secondaryEventTime = cursor.getLong(6)
        val jobId = cursor.getInt(7)
        val lastPrimaryEvent = CampaignJson.fromJson(JSONObject(Encryption.decrypt(context,sdkInstance,cursor.getString(8))))
        return CampaignEntity(
            campaignId = campaignId,
            module = module,
            triggerCampaign = triggerCampaign,
            primaryEventTime = primaryEventTime,
            campaignExpiryTime = expiryTime,
            secondaryEventTime = secondaryEventTime,
            jobId = jobId,
            lastPrimaryEventData = lastPrimaryEvent
        )
    }
}
