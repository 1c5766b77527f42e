/*
 * Starts the app under Robolectric and checks that its application class has set up the default
 * SDK instance with the expected data center, push and in-app settings and an enabled state. It
 * also checks that the main activity answers the Dart method call that sends the app to the
 * background. Replies on the channel are recorded in order.
 */
package com.zaldefen.mobile

import app.core.SdkInstanceManager
import datacenter.DataCenter
import environment.Environment
import initializer.MoEngageInitializer
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import state.SdkState

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    private val replies = mutableListOf<String>()
    private val reply = object : MethodChannel.Result {
        override fun success(result: Any?) { replies += "success" }
        override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) { replies += "error" }
        override fun notImplemented() { replies += "notImplemented" }
    }

    @Test
    fun applicationStartsTheSdkWithTheBuildersSettings() {
        // Robolectric builds the application class declared in the manifest before each test, so
        // the SDK is already running when the test begins.
        assertTrue(RuntimeEnvironment.getApplication() is MoodApplication)
        val instance = SdkInstanceManager.getDefaultInstance()!!
        val config = instance.initConfig
        assertEquals("YOUR_MOENGAGE_APP_ID", instance.instanceMeta.instanceId)
        assertEquals(DataCenter.DATA_CENTER_2, config.dataCenter)
        assertEquals(R.drawable.moe_ic_small, config.push.meta.smallIcon)
        assertTrue(config.push.fcm.isRegistrationEnabled)
        assertEquals(Environment.DEFAULT, config.inApp.environment)
        // The SDK state is looked up by the configured app id.
        assertEquals(SdkState.ENABLED, MoEngageInitializer.sdkStates[config.appId])
        println("MoodApplication started the SDK for ${config.appId}: ${config.dataCenter}, push ${config.push}, in-app ${config.inApp}, ${MoEngageInitializer.sdkStates[config.appId]}")
    }

    @Test
    fun sendToBackgroundFromDartMovesTheTaskBack() {
        // setup runs the lifecycle through onCreate, where the engine is made and configured and
        // the channel handler is registered.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val messenger = activity.flutterEngine!!.dartExecutor.binaryMessenger
        // An unknown method gets notImplemented and leaves the task in place.
        messenger.send("android_app_retain", MethodCall("other", null), reply)
        assertFalse(shadowOf(activity).isTaskMovedToBack)
        messenger.send("android_app_retain", MethodCall("sendToBackground", null), reply)
        assertTrue(shadowOf(activity).isTaskMovedToBack)
        assertEquals(listOf("notImplemented", "success"), replies)
        println("MainActivity got sendToBackground on android_app_retain and moved its task back; replies: $replies")
    }
}
