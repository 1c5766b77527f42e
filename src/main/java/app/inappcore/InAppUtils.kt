/*
 * Checks whether in-app may run for an instance and builds event metadata from the contexts it has
 * set. SelfHandledActions turns actions on self-handled campaigns into events, which the tracker
 * sends on the instance's task thread.
 */
package app.inappcore

import android.content.Context
import app.core.model.SdkInstance
import app.event.Event
import app.listener.model.DataPayload
import app.tracker.InAppEventTracker
import com.moengage.inapp.internal.a_2
import initializer.MoEngageInitializer
import org.json.JSONArray
import org.json.JSONObject
import state.SdkState

object InAppUtils {
    /**
     * All four must hold: the SDK state recorded for this app id is ENABLED, the backend app and
     * in-app switches are on, and a_2.c.a() reports in-app enabled. A missing state counts as not
     * enabled.
     */
    fun isModuleEnabled(context: Context, sdkInstance: SdkInstance) =
        MoEngageInitializer.sdkStates[sdkInstance.initConfig.appId] == SdkState.ENABLED &&
                sdkInstance.remoteConfig.isAppEnabled && sdkInstance.remoteConfig.moduleStatus.isInAppEnabled &&
                a_2.c.a().isInAppEnabled

    /** The contexts currently set. */
    fun buildMetaData(sdkInstance: SdkInstance): JSONObject =
        JSONObject().put("contexts", JSONArray(InAppModuleProvider.getCacheForInstance(sdkInstance).contexts))
}

object SelfHandledActions {
    /**
     * The event carries both ids; for example, campaign "c1" and widget 3 give {campaign_id: c1,
     * widget_id: 3}.
     */
    fun widgetClicked(context: Context, sdkInstance: SdkInstance, payload: DataPayload, widgetId: Int) =
        InAppEventTracker.trackEvent(
            sdkInstance,
            Event("WIDGET_CLICKED", JSONObject().put("campaign_id", payload.campaignId).put("widget_id", widgetId))
        )

    fun selfHandledDismissed(context: Context, sdkInstance: SdkInstance, payload: DataPayload) =
        InAppEventTracker.trackEvent(sdkInstance, Event("CAMPAIGN_DISMISSED", JSONObject().put("campaign_id", payload.campaignId)))
}
