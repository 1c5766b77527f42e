/*
 * Sends in-app events to the backend on the instance's task thread, so callers never block;
 * failures are logged, never thrown.
 */
package app.tracker

import app.core.model.SdkInstance
import app.event.Event
import initializer.MoEngageInitializer
import network.RestClient
import org.json.JSONObject

object InAppEventTracker {
    /** Sends the event to the backend on the instance's task handler. */
    fun trackEvent(sdkInstance: SdkInstance, event: Event) {
        sdkInstance.taskHandler.execute {
            try {
                // For example, a click on "c1" sends name CAMPAIGN_CLICKED and attributes
                // {campaign_id: c1}.
                val body = JSONObject().put("name", event.name).put("attributes", event.metaData)
                // Uses the context the initializer holds, since events carry none.
                val response = RestClient.post(MoEngageInitializer.context, sdkInstance, "v1/inapp/events", body)
                if (!response.isSuccess) sdkInstance.logger.log(1) { "InApp trackEvent() : ${event.name} failed, ${response.code}" }
            } catch (e: Exception) {
                sdkInstance.logger.log(1, e) { "InApp trackEvent() : ${event.name}" }
            }
        }
    }

    fun trackClick(sdkInstance: SdkInstance, campaignId: String) =
        trackEvent(sdkInstance, Event("CAMPAIGN_CLICKED", JSONObject().put("campaign_id", campaignId)))
}
