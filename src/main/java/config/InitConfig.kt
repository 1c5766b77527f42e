/*
 * Holds the settings an app passes at startup; everything except appId has a default, and only
 * inApp can be reassigned after construction.
 */
package config

import app.config.RemoteLoggingConfig
import datacenter.DataCenter
import environment.Environment
import xd.PushConfig

/**
 * The backend's address is baseUrl under the data center's region prefix; the authority request
 * handler may replace it.
 */
internal data class InitConfig(
    val appId: String,
    val dataCenter: DataCenter = DataCenter.DATA_CENTER_1,
    val baseUrl: String = "localhost",
    val featureConfig: FeatureConfig = FeatureConfig(),
    val remoteLoggingConfig: RemoteLoggingConfig = RemoteLoggingConfig(0, false),
    val push: PushConfig = PushConfig.defaultConfig(),
    var inApp: InAppConfig = InAppConfig(Environment.DEFAULT)
)

/**
 * Per-feature switches; encryption and authorization are both off unless the app turns them on.
 */
data class FeatureConfig(
    val encryptionConfig: FeatureStatus = FeatureStatus(false),
    val authConfig: FeatureStatus = FeatureStatus(false)
)

data class FeatureStatus(val isEnabled: Boolean)

data class InAppConfig(val environment: Environment)
