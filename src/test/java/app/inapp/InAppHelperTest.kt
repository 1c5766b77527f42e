/*
 * Robolectric tests of InAppHelper against a stubbed backend. They check which campaign shows for
 * the current contexts, which listeners and click filters are told, how self-handled campaigns are
 * delivered and which events are posted. Each test calls drain on the instance before asserting.
 * It reads what was shown from the activity's content view and what was reported from told and
 * from the stub's recorded request bodies.
 */
package app.inapp

import android.view.ViewGroup
import android.widget.TextView
import app.actions.ActionData
import app.inappmodel.InAppPosition
import app.listener.CampaignsListener
import app.listener.ClickFilter
import app.listener.DataListener
import app.listener.InAppListener
import app.listener.model.CampaignsData
import app.listener.model.ClickData
import app.listener.model.DataPayload
import app.listener.model.InAppData
import app.util.defaultInstance
import app.util.drain
import backend.BackendStub
import com.zaldefen.mobile.MainActivity
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class InAppHelperTest {
    private val appId = "YOUR_MOENGAGE_APP_ID"
    private val helper = InAppHelper.getInstance()
    private val context = RuntimeEnvironment.getApplication()
    private val backend = BackendStub().apply {
        answers["/v1/inapp/events"] = 200 to ""
        // Four campaigns: a self-handled one for the home context, one for the cart context, one
        // with no contexts, and one with a BOTTOM position for nudges.
        answers["/v1/inapp/campaigns"] = 200 to """{"campaigns":[
            {"id":"self","self_handled":true,"contexts":["home"],"payload":"{\"k\":1}"},
            {"id":"cart","contexts":["cart"],"payload":"Cart offer"},
            {"id":"welcome","payload":"Welcome"},
            {"id":"nudge","position":"BOTTOM","payload":"Nudge"}]}"""
    }
    private val instance = backend.defaultInstance()
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    /**
     * Listener callbacks append here, and tests compare the entries in order.
     */
    private val told = mutableListOf<String>()

    /**
     * One object serves as in-app listener, click filter and self-handled data listener; accepts
     * sets what the filter answers.
     */
    private inner class Listener(private val accepts: Boolean = true) : InAppListener, ClickFilter, DataListener {
        override fun onShown(inAppData: InAppData) { told += "shown ${inAppData.campaignId}" }
        override fun onClicked(inAppData: InAppData) { told += "clicked ${inAppData.campaignId}" }
        override fun accept(clickData: ClickData) = accepts
        override fun onData(data: DataPayload?) { told += "data ${data?.campaignId}" }
    }

    @After
    fun stop() = backend.close()

    /**
     * Turns each recorded event body into "name attributes", such as CAMPAIGN_CLICKED
     * {"campaign_id":"welcome"}.
     */
    private fun events() = backend.bodies("/v1/inapp/events").map { JSONObject(it) }
        .map { "${it.getString("name")} ${it.getJSONObject("attributes")}" }

    /**
     * The newest child of the content view, where a shown campaign is expected as a TextView.
     */
    private fun lastView() = activity.findViewById<ViewGroup>(android.R.id.content)!!.let { it.getChildAt(it.childCount - 1) as TextView }

    @Test
    fun showInAppAndNudgeShowTheEligibleCampaignAndATapReportsTheClick() {
        helper.addInAppListener(appId, Listener())
        helper.showInApp(activity, "unknown")
        helper.showInApp(activity, appId)
        instance.drain()
        val view = lastView()
        assertEquals("Welcome", view.text)
        view.performClick()
        instance.drain()
        assertNull(view.parent)
        helper.showNudge(activity, InAppPosition.BOTTOM, null)
        instance.drain()
        assertEquals("Nudge", lastView().text)
        assertEquals(listOf("shown welcome", "clicked welcome", "shown nudge"), told)
        assertEquals(listOf("CAMPAIGN_CLICKED {\"campaign_id\":\"welcome\"}"), events())
    }

    @Test
    fun contextsDecideEligibilityAndReachTheBackend() {
        helper.setSelfHandledListener(appId, Listener())
        helper.setContextsForApp(setOf("cart"), appId)
        helper.showInApp(activity, appId)
        instance.drain()
        assertEquals("Cart offer", lastView().text)
        helper.setContextsForApp(setOf("home"), appId)
        helper.showInApp(activity, appId)
        instance.drain()
        assertEquals(listOf("data self"), told)
        helper.resetContexts(appId)
        helper.showInApp(activity, appId)
        instance.drain()
        assertEquals("Welcome", lastView().text)
        assertEquals(
            listOf("CONTEXT_SET {\"contexts\":[\"cart\"]}", "CONTEXT_SET {\"contexts\":[\"home\"]}", "CONTEXT_RESET {\"contexts\":[]}"),
            events()
        )
    }

    @Test
    fun listenersAreRemovedByTheSameObjectAndAFilterThatRefusesIsNotTold() {
        val removed = Listener()
        val refusing = Listener(accepts = false)
        listOf(removed, refusing, Listener()).forEach { helper.addInAppListener(appId, it) }
        helper.removeInAppListener(appId, null)
        helper.removeInAppListener(appId, removed)
        helper.setSelfHandledListener(appId, Listener())
        helper.setSelfHandledListener(appId, null)
        helper.setContextsForApp(setOf("home"), appId)
        helper.showInApp(activity, appId)
        helper.enableInApp()
        helper.onSelfHandledClicked(context, ActionData(DataPayload("self", "{}")))
        instance.drain()
        assertEquals(listOf("clicked self"), told)
    }

    @Test
    fun selfHandledCampaignsArriveOnTheMainThreadOrNull() {
        val listener = object : CampaignsListener {
            override fun onCampaigns(campaigns: CampaignsData?) {
                told += "campaigns ${campaigns?.campaigns?.map(DataPayload::campaignId)}"
            }
        }
        helper.getSelfHandledInApp(context, appId, Listener())
        helper.getSelfHandledInApps(context, appId, listener)
        helper.getSelfHandledInApp(context, "unknown", Listener())
        instance.drain()
        helper.setContextsForApp(setOf("home"), appId)
        helper.getSelfHandledInApp(context, appId, Listener())
        helper.getSelfHandledInApps(context, appId, listener)
        instance.drain()
        assertEquals(listOf("campaigns [self]", "campaigns null", "data null", "data null", "data self"), told.sorted())
    }

    @Test
    fun selfHandledIsNullWhenCampaignsCannotBeFetched() {
        backend.answers["/v1/inapp/campaigns"] = 500 to ""
        helper.getSelfHandledInApp(context, appId, Listener())
        instance.drain()
        assertEquals(listOf("data null"), told)
    }

    @Test
    fun selfHandledReportsReachTheBackendOnlyWhileInAppIsEnabled() {
        val action = ActionData(DataPayload("self", "{}"))
        helper.enableInApp()
        helper.onSelfHandledClicked(context, action)
        helper.onWidgetClicked(context, action, 7)
        helper.onSelfHandledDismissed(context, action)
        instance.drain()
        com.moengage.inapp.internal.a_2.c.a().k(false)
        helper.onSelfHandledClicked(context, action)
        helper.onWidgetClicked(context, action, 8)
        helper.onSelfHandledDismissed(context, action)
        instance.drain()
        assertEquals(
            listOf(
                "CAMPAIGN_CLICKED {\"campaign_id\":\"self\"}",
                "WIDGET_CLICKED {\"campaign_id\":\"self\",\"widget_id\":7}",
                "CAMPAIGN_DISMISSED {\"campaign_id\":\"self\"}"
            ),
            events()
        )
    }
}
