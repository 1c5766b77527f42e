/*
 * Public entry point for in-app messaging, reached through the lazily created singleton returned
 * by getInstance. Each public method first resolves an SdkInstance and then hands off to a private
 * method of the same purpose. The instance comes from SdkInstanceManager.getInstance by app id,
 * from findInstance for nudges, or is the default instance for widget and self-handled callbacks.
 * The private methods fetch the per-instance controller or cache from InAppModuleProvider and, for
 * context changes and self-handled clicks, also record an event through InAppEventTracker. When no
 * instance is found, most calls just return, but the two self-handled fetches still answer their
 * listener with null on the main thread.
 */
package app.inapp

import android.content.Context
import app.actions.ActionData
import app.core.SdkInstanceManager
import app.event.ContextEvent
import app.inappcore.InAppModuleProvider
import app.inappcore.InAppUtils
import app.inappcore.SelfHandledActions
import app.inappmodel.InAppPosition
import app.listener.CampaignsListener
import app.listener.ClickFilter
import app.listener.DataListener
import app.listener.InAppListener
import app.core.model.SdkInstance
import app.remotelog.Logger
import app.tracker.InAppEventTracker
import app.util.runOnMainThread
import com.moengage.inapp.internal.a_2

/**
 * This is the main class providing functions to enable the InApp feature and display In-App
 * messages.
 *
 */
class InAppHelper private constructor() {

    /**
     * Prefix put in front of every log message written by this class.
     */
    private val tag = "InApp_8.6.0_MoEInAppHelper"

    fun removeInAppListener(appId: String, clickFilter: ClickFilter?) {
        // Returns without logging when no instance is registered for appId, so the call then has
        // no effect.
        val sdkInstance = SdkInstanceManager.getInstance(appId) ?: return
        removeInAppListenerInternal(sdkInstance, clickFilter)
    }

    /**
     * To display the In-App message, use this function
     *
     */
    fun showInApp(context: Context, appId: String) {
        val sdkInstance = SdkInstanceManager.getInstance(appId)
        // With no instance there is no instance logger, so the failure goes to the global Logger
        // instead.
        if (sdkInstance == null) {
            Logger.print { "$tag showInApp() : Instance not initialised, cannot process further" }
            return
        }
        showInAppInternal(sdkInstance, context)
    }

    // Use this method to pass context
    fun setContextsForApp(contexts: Set<String>, appId: String) {
        val sdkInstance = SdkInstanceManager.getInstance(appId) ?: return
        setContextsInternal(sdkInstance, contexts)
    }

    // Use this method to reset contexts
    fun resetContexts(appId: String) {
        val sdkInstance = SdkInstanceManager.getInstance(appId) ?: return
        resetContextsInternal(sdkInstance)
    }

    /**
     * A null dataListener is passed on to the cache as it is.
     */
    fun setSelfHandledListener(appId: String, dataListener: DataListener?) {
        val sdkInstance = SdkInstanceManager.getInstance(appId) ?: return
        setSelfHandledListenerInternal(sdkInstance, dataListener)
    }

    fun addInAppListener(appId: String, inAppListener: InAppListener) {
        val sdkInstance = SdkInstanceManager.getInstance(appId) ?: return
        addInAppListenerInternal(sdkInstance, inAppListener)
    }

    /**
     * Shows a nudge in the given position.
     */
    fun showNudge(context: Context, inAppPosition: InAppPosition, appId: String?) {
        // Resolves the instance through findInstance, which, unlike the getInstance calls
        // elsewhere in this class, accepts a null appId.
        val sdkInstance = SdkInstanceManager.findInstance(appId)
        if (sdkInstance == null) {
            Logger.print { "$tag showNudge() : Instance not initialised, cannot process further" }
            return
        }
        showNudgeInternal(sdkInstance, context, inAppPosition)
    }

    /**
     * Enables the InApp feature.
     *
     */
    fun enableInApp() {
        a_2.c.a().k(true)
    }

    /**
     * This function enables you to retrieve the self-handled InApp message in the callback.
     * The callback receives null when the instance is not found.
     *
     */
    fun getSelfHandledInApp(context: Context, appId: String, inAppCallback: DataListener) {
        // If the instance is missing, the callback still fires, but with null.
        val instance = SdkInstanceManager.getInstance(appId)
        if (instance != null) {
            getSelfHandledInApp(instance, context, inAppCallback)
        } else {
            Logger.print(1) { "$tag getSelfHandledInApp() : Instance not found" }
            // The null answer is posted to the main thread, so callers receive both outcomes
            // through the same callback path.
            runOnMainThread {
                inAppCallback.onData(null)
            }
        }
    }

    /**
     * Same flow as getSelfHandledInApp, but for a list of campaigns: the listener receives null on
     * the main thread when no instance matches workspaceId.
     */
    fun getSelfHandledInApps(
        context: Context,
        workspaceId: String,
        campaignsListener: CampaignsListener
    ) {
        val instance = SdkInstanceManager.getInstance(workspaceId)

        if (instance != null) {
            getSelfHandledInApps(instance, context, campaignsListener)
        } else {
            Logger.print(1) { "$tag getSelfHandledInApps() : Instance not found" }
            runOnMainThread {
                campaignsListener.onCampaigns(null)
            }
        }
    }

    /**
     * Pass context for the widget with widget id and payload.
     */
    fun onWidgetClicked(context: Context, actionData: ActionData, widgetId: Int) {
        // Widget clicks always use the default instance, because no app id is taken, and they are
        // dropped without logging when none exists.
        val instance = SdkInstanceManager.getDefaultInstance() ?: return
        onWidgetClickedInternal(context, instance, actionData, widgetId)
    }

    /**
     * Reports the dismissal of a self-handled campaign for the default instance.
     *
     * @param actionData - Payload of the rendered campaign.
     * @param context - Context of the dismissal.
     */
    fun onSelfHandledDismissed(context: Context, actionData: ActionData) {
        val instance = SdkInstanceManager.getDefaultInstance() ?: return
        onSelfHandledDismissedInternal(context, instance, actionData)
    }

    /**
     * Reports a click on a self-handled campaign for the default instance.
     *
     * @param actionData Payload of the rendered campaign.
     * @param context Context of the click
     */
    fun onSelfHandledClicked(context: Context, actionData: ActionData) {
        val instance = SdkInstanceManager.getDefaultInstance() ?: return
        onSelfHandledClickedInternal(context, instance, actionData)
    }

    companion object {

        /**
         * Holds the single shared helper and is filled on the first call to getInstance.
         */
        private var instance: InAppHelper? = null

        fun getInstance(): InAppHelper {
            // The first null check skips the lock once the helper exists; the second check inside
            // synchronized stops a thread that waited on the lock from creating a second helper.
            return instance
                ?: synchronized(InAppHelper::class.java) {
                    instance ?: InAppHelper().also { instance = it }
                }
        }
    }

    private fun setContextsInternal(sdkInstance: SdkInstance, contexts: Set<String>) {
        // The controller's contexts are updated before the event is tracked, so the event is only
        // recorded after the update call returns without throwing.
        InAppModuleProvider.getControllerForInstance(sdkInstance).setContexts(contexts)
        InAppEventTracker.trackEvent(
            sdkInstance,
            ContextEvent(
                "CONTEXT_SET",
                metaData = InAppUtils.buildMetaData(sdkInstance)
            )
        )
    }

    private fun resetContextsInternal(sdkInstance: SdkInstance) {
        InAppModuleProvider.getControllerForInstance(sdkInstance).setContexts(emptySet())
        InAppEventTracker.trackEvent(
            sdkInstance,
            ContextEvent(
                "CONTEXT_RESET",
                metaData = InAppUtils.buildMetaData(sdkInstance)
            )
        )
    }

    private fun setSelfHandledListenerInternal(
        sdkInstance: SdkInstance,
        dataListener: DataListener?
    ) {
        // Stores the listener in the per-instance cache; getSelfHandledInApp takes its callback
        // directly and does not pass through this listener.
        sdkInstance.logger.log {
            "$tag setSelfHandledListener() : Setting self handled listener"
        }
        InAppModuleProvider.getCacheForInstance(sdkInstance).setSelfHandledListener(dataListener)
    }

    private fun addInAppListenerInternal(sdkInstance: SdkInstance, inAppListener: InAppListener) {
        // Registered listeners live in the per-instance cache, so they are kept separately for
        // each app id.
        InAppModuleProvider.getCacheForInstance(sdkInstance).inAppListeners.add(inAppListener)
    }

    private fun removeInAppListenerInternal(sdkInstance: SdkInstance, clickFilter: ClickFilter?) {
        // Removal goes through the cache and is keyed by the given ClickFilter, which may be null.
        InAppModuleProvider.getCacheForInstance(sdkInstance).removeInAppListener(clickFilter)
    }

    private fun getSelfHandledInApp(
        sdkInstance: SdkInstance,
        context: Context,
        inAppCallback: DataListener
    ) {
        sdkInstance.logger.log { "$tag getSelfHandledInApp() : " }
        InAppModuleProvider.getControllerForInstance(sdkInstance).getSelfHandledInApp(context, inAppCallback)
    }

    private fun getSelfHandledInApps(
        sdkInstance: SdkInstance,
        context: Context,
        campaignsListener: CampaignsListener
    ) {
        sdkInstance.logger.log { "$tag getSelfHandledInApps() : " }
        InAppModuleProvider.getControllerForInstance(sdkInstance).getSelfHandledInApps(context, campaignsListener)
    }

    private fun showInAppInternal(sdkInstance: SdkInstance, context: Context) {
        InAppModuleProvider.getControllerForInstance(sdkInstance).showInApp(context)
    }

    private fun showNudgeInternal(
        sdkInstance: SdkInstance,
        context: Context,
        inAppPosition: InAppPosition
    ) {
        val controller = InAppModuleProvider.getControllerForInstance(sdkInstance)
        controller.showNudge(context, inAppPosition)
    }

    private fun onWidgetClickedInternal(
        context: Context,
        sdkInstance: SdkInstance,
        actionData: ActionData,
        widgetId: Int
    ) {
        // Does nothing when InAppUtils reports the in-app module disabled for this context and
        // instance; only the campaign payload and widget id are forwarded.
        if (!InAppUtils.isModuleEnabled(context, sdkInstance)) return
        SelfHandledActions.widgetClicked(
            context,
            sdkInstance,
            actionData.payload,
            widgetId = widgetId
        )
    }

    private fun onSelfHandledDismissedInternal(
        context: Context,
        sdkInstance: SdkInstance,
        actionData: ActionData
    ) {
        // Any Exception from the enabled check or the dismissal is logged at priority 1 on the
        // instance logger and not passed on to the caller.
        try {
            if (!InAppUtils.isModuleEnabled(context, sdkInstance)) return
            SelfHandledActions.selfHandledDismissed(context, sdkInstance, actionData.payload)
        } catch (e: Exception) {
            sdkInstance.logger.log(1, e) {
                "$tag selfHandledDismissed() : "
            }
        }
    }

    private fun onSelfHandledClickedInternal(
        context: Context,
        sdkInstance: SdkInstance,
        actionData: ActionData
    ) {
        // When the module is disabled, neither the controller is notified nor the click tracked.
        if (!InAppUtils.isModuleEnabled(context, sdkInstance)) return
        InAppModuleProvider.getControllerForInstance(sdkInstance).selfHandledClick(context, actionData)
        // The click is tracked after the controller handles it, using the campaignId taken from
        // the action payload.
        InAppEventTracker.trackClick(
            sdkInstance = sdkInstance,
            campaignId = actionData.payload.campaignId
        )
    }
}
