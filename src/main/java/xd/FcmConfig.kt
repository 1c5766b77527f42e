/*
 * Serializable push registration setting under a fixed serial name; the default enables
 * registration, and toString prints only that flag.
 */
package xd

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.moengage.core.config.FcmConfig")
class FcmConfig(val isRegistrationEnabled: Boolean) {
    companion object {
        internal fun defaultConfig(): FcmConfig {
            return FcmConfig(isRegistrationEnabled = true)
        }
    }

    override fun toString(): String {
        return "(isRegistrationEnabled=$isRegistrationEnabled)"
    }
}
