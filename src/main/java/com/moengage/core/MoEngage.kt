/*
 * Exposes a builder that gathers one instance's settings: app id and data centre, plus push and
 * in-app options. Each configure call changes the same config and returns the builder, so calls
 * chain.
 */
package com.moengage.core

import android.app.Application
import config.InAppConfig
import config.InitConfig
import datacenter.DataCenter
import xd.FcmConfig
import xd.MetaConfig

class MoEngage {
    /**
     * Collects the settings of one SDK instance; MoEngageInitializer builds the instance from them.
     */
    class Builder(val application: Application, appId: String, dataCenter: DataCenter) {
        /**
         * Made from the app id and data centre; internal, so only SDK code reads the finished
         * config.
         */
        internal val initConfig = InitConfig(appId, dataCenter)

        fun configureNotificationMetaData(config: MetaConfig) = apply { initConfig.push.meta = config }

        fun configureFcm(config: FcmConfig) = apply { initConfig.push.fcm = config }

        fun configureInApps(config: InAppConfig) = apply { initConfig.inApp = config }
    }
}
