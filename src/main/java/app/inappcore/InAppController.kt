/*
 * Picks which in-app campaign to show and delivers it. Every request runs on the instance's single
 * task thread. There, campaigns are fetched once from the backend and cached, then filtered by the
 * contexts the app has set. The match goes to the main thread, either to a self-handled listener
 * or drawn as a text view on the activity. Clicks notify the registered in-app listeners, and
 * clicks on drawn views are also tracked as events.
 */
package app.inappcore

import android.app.Activity
import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import app.actions.ActionData
import app.core.model.SdkInstance
import app.inappmodel.InAppPosition
import app.listener.CampaignsListener
import app.listener.ClickFilter
import app.listener.DataListener
import app.listener.model.CampaignsData
import app.listener.model.ClickData
import app.listener.model.DataPayload
import app.listener.model.InAppData
import app.tracker.InAppEventTracker
import app.util.runOnMainThread
import network.RestClient
import org.json.JSONObject
import java.io.IOException

class InAppController(private val sdkInstance: SdkInstance) {
    /**
     * A getter, so each access asks the provider, which always returns this instance's one cache.
     */
    private val cache get() = InAppModuleProvider.getCacheForInstance(sdkInstance)

    /** An empty set is the reset. */
    fun setContexts(contexts: Set<String>) {
        cache.contexts = contexts
    }

    /**
     * Plain in-apps are campaigns without a position; a nudge must match the given position
     * exactly.
     */
    fun showInApp(context: Context) = show(context) { it.position == null }

    fun showNudge(context: Context, position: InAppPosition) = show(context) { it.position == position }

    fun getSelfHandledInApp(context: Context, listener: DataListener) = onTaskHandler {
        // Only the first eligible self-handled campaign is used; the listener gets null when there
        // is none.
        val payload = eligible(context).firstOrNull { it.isSelfHandled }?.let { DataPayload(it.id, it.payload) }
        runOnMainThread { listener.onData(payload) }
    }

    fun getSelfHandledInApps(context: Context, listener: CampaignsListener) = onTaskHandler {
        val payloads = eligible(context).filter { it.isSelfHandled }.map { DataPayload(it.id, it.payload) }
        // An empty result reaches the listener as null rather than as an empty CampaignsData.
        runOnMainThread { listener.onCampaigns(payloads.takeIf { it.isNotEmpty() }?.let(::CampaignsData)) }
    }

    /**
     * Only the in-app listeners are told; unlike a click on a drawn view, no click event is
     * tracked.
     */
    fun selfHandledClick(context: Context, actionData: ActionData) =
        notifyClicked(InAppData(actionData.payload.campaignId, actionData.payload.payload))

    /**
     * An exception is logged at error priority and the request is dropped, so nothing reaches any
     * listener.
     */
    private fun onTaskHandler(block: () -> Unit) = sdkInstance.taskHandler.execute {
        try {
            block()
        } catch (e: Exception) {
            sdkInstance.logger.log(1, e) { "InApp_InAppController : " }
        }
    }

    /** The first eligible campaign: a self-handled one goes to its listener, any other onto the activity. */
    private fun show(context: Context, filter: (InAppCampaign) -> Boolean) = onTaskHandler {
        // With no match the task ends and no listener is called.
        val campaign = eligible(context).firstOrNull(filter) ?: return@onTaskHandler
        runOnMainThread {
            if (campaign.isSelfHandled) {
                cache.selfHandledDataListener?.onData(DataPayload(campaign.id, campaign.payload))
            } else {
                // For a campaign that is not self-handled, the context must be an Activity,
                // because the view is added to its content.
                display(context as Activity, campaign)
            }
        }
    }

    private fun display(activity: Activity, campaign: InAppCampaign) {
        val data = InAppData(campaign.id, campaign.payload)
        val view = TextView(activity).apply { text = campaign.payload }
        // The view removes itself before listeners are told, so each display can be clicked only
        // once.
        view.setOnClickListener {
            (view.parent as ViewGroup).removeView(view)
            notifyClicked(data)
            InAppEventTracker.trackClick(sdkInstance, campaign.id)
        }
        // A campaign without a position, a plain in-app, is centred.
        val gravity = when (campaign.position) {
            InAppPosition.TOP -> Gravity.TOP
            InAppPosition.BOTTOM -> Gravity.BOTTOM
            null -> Gravity.CENTER
        }
        activity.addContentView(view, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, gravity))
        // onShown runs on the main thread, after the view is attached.
        cache.inAppListeners.forEach { it.onShown(data) }
    }

    /** A listener that is also a ClickFilter is told only when it accepts the click. */
    private fun notifyClicked(data: InAppData) = cache.inAppListeners.forEach {
        // A plain listener gives null, which is not false, so it is always told; a ClickFilter
        // whose accept returns false for campaign "c1" is skipped.
        if ((it as? ClickFilter)?.accept(ClickData(data.campaignId)) != false) it.onClicked(data)
    }

    /** Campaigns with no contexts, or one of the contexts set. */
    private fun eligible(context: Context) =
        campaigns(context).filter { campaign -> campaign.contexts.isEmpty() || campaign.contexts.any { it in cache.contexts } }

    /** None when the backend could not be reached; the fetch is tried again next time. */
    private fun campaigns(context: Context): List<InAppCampaign> =
        cache.campaigns ?: fetch(context)?.also { cache.campaigns = it } ?: emptyList()

    /**
     * Returns null on an I/O failure or a non-success response; the cache then stays empty, so the
     * next request fetches again. A malformed body throws, and onTaskHandler logs it.
     */
    private fun fetch(context: Context): List<InAppCampaign>? {
        val response = try {
            RestClient.post(context, sdkInstance, "v1/inapp/campaigns", JSONObject())
        } catch (e: IOException) {
            null
        }
        // This check covers both a missing response and a failed one; for the first, the logged
        // code is null.
        if (response?.isSuccess != true) {
            sdkInstance.logger.log(1) { "InApp_InAppController fetch() : campaigns not fetched, ${response?.code}" }
            return null
        }
        // The body must hold a campaigns array; each entry needs an id and a payload, while
        // position, self_handled and contexts are optional.
        val array = JSONObject(response.body).getJSONArray("campaigns")
        return (0 until array.length()).map { index ->
            val json = array.getJSONObject(index)
            // Missing contexts give an empty set, which makes the campaign eligible in every
            // context; the !! runs only when the range is non-empty, so the array exists then.
            val contexts = json.optJSONArray("contexts")
            // For example, {"id":"a","payload":"p","position":"TOP","contexts":["home"]} becomes a
            // TOP nudge eligible only while "home" is set; a position name outside the enum makes
            // valueOf throw.
            InAppCampaign(
                json.getString("id"),
                json.optString("position").takeIf { it.isNotEmpty() }?.let(InAppPosition::valueOf),
                json.optBoolean("self_handled"),
                (0 until (contexts?.length() ?: 0)).map { contexts!!.getString(it) }.toSet(),
                json.getString("payload")
            )
        }
    }
}
