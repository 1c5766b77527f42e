/*
 * Serializable bundle of push settings: a token retry interval plus nested meta, fcm and push-kit
 * configs, with a companion factory that builds a default instance.
 */
package xd

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The fixed serial name keeps the serialized form stable even if this class is renamed or moved.
 */
@Serializable
@SerialName("com.moengage.core.config.PushConfig")
internal class PushConfig(
    val tokenRetryInterval: Long,
    var meta: MetaConfig,
    var fcm: FcmConfig,
    private val pushKit: PushKitConfig
) {
    companion object {
        internal fun defaultConfig(): PushConfig {
            // Sets a retry interval of 20 and takes each nested part from that type's own
            // defaultConfig.
            return PushConfig(
                tokenRetryInterval = 20,
                meta = MetaConfig.defaultConfig(),
                fcm = FcmConfig.defaultConfig(),
                pushKit = PushKitConfig.defaultConfig()
            )
        }
    }

    /**
     * The private pushKit is readable here only through its own toString.
     */
    override fun toString(): String {
        return "(" +
                "tokenRetryInterval=" + tokenRetryInterval +
                ", meta=" + meta +
                ", fcm=" + fcm +
                ", pushKit=" + pushKit +
                ")"
    }
}
