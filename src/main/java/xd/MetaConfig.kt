/*
 * Serializable notification display settings under a fixed serial name, with a default and a
 * toString that lists every field.
 */
package xd

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.moengage.core.config.MetaConfig")
class MetaConfig(
    val smallIcon: Int,
    val largeIcon: Int,
    val notificationColor: Int,
    val isMultipleNotificationInDrawerEnabled: Boolean,
    val isBuildingBackStackEnabled: Boolean,
    val isLargeIconDisplayEnabled: Boolean
) {
    companion object {
        internal fun defaultConfig(): MetaConfig {
            // -1 for the small icon, large icon and color; multiple notifications off, back stack
            // building on, and large icon display on.
            return MetaConfig(-1, -1, -1, false, true, true)
        }
    }

    override fun toString(): String {
        return "(smallIcon=$smallIcon, largeIcon=$largeIcon, notificationColor=$notificationColor" +
                ", isMultipleNotificationInDrawerEnabled=$isMultipleNotificationInDrawerEnabled" +
                ", isBuildingBackStackEnabled=$isBuildingBackStackEnabled" +
                ", isLargeIconDisplayEnabled=$isLargeIconDisplayEnabled)"
    }
}
