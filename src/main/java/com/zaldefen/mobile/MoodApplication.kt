/*
 * Sets up the messaging SDK at process start, configuring its data center, notification icons,
 * Firebase Cloud Messaging and in-app environment, then enables it.
 */
package com.zaldefen.mobile

import application.BaseApplication
import com.moengage.core.MoEngage
import xd.FcmConfig
import config.InAppConfig
import xd.MetaConfig
import datacenter.DataCenter
import environment.Environment
import initializer.MoEngageInitializer
import state.SdkState

class MoodApplication: BaseApplication() {
    override fun onCreate() {
        super.onCreate()

        val builder = MoEngage.Builder(
            this,
            "YOUR_MOENGAGE_APP_ID",
            DataCenter.DATA_CENTER_2
        ).configureNotificationMetaData(MetaConfig(R.drawable.moe_ic_small, R.drawable.moe_ic_small, -1, true, true, false))
            .configureFcm(FcmConfig(true))
            .configureInApps(InAppConfig(Environment.DEFAULT))
        // The builder's collected settings are passed here together with the enabled SDK state.
        MoEngageInitializer.initialize(applicationContext, builder, SdkState.ENABLED)
    }
}
