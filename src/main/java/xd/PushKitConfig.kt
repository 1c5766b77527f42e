/*
 * Serializable flag for whether push-kit token registration is enabled; the default turns it off.
 */
package xd

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.moengage.core.config.PushKitConfig")
internal class PushKitConfig(private val isRegistrationEnabled: Boolean) {
    companion object {
        internal fun defaultConfig(): PushKitConfig {
            return PushKitConfig(isRegistrationEnabled = false)
        }
    }

    override fun toString(): String {
        // The printed label isTokenRegistrationEnabled differs from the property name used in
        // serialized output.
        return "(isTokenRegistrationEnabled=$isRegistrationEnabled)"
    }
}
