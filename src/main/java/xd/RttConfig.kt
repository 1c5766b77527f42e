/*
 * Serializable flag for whether background sync is enabled; the companion factory turns it on by
 * default.
 */
package xd

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.moengage.core.config.RttConfig")
internal class RttConfig(private val isBackgroundSyncEnabled: Boolean) {

    internal companion object {
        internal fun defaultConfig(): RttConfig {
            // The positional argument sets isBackgroundSyncEnabled to true.
            return RttConfig(true)
        }
    }

    override fun toString(): String {
        return "(isBackgroundSyncEnabled=$isBackgroundSyncEnabled)"
    }
}
