/*
 * Reads the device advertising id by reflection, so this code needs the ads identifier client only
 * at run time and never at compile time.
 */
package advertising

import android.content.Context

class AdvertisingIdInfo(val advertisingId: String?)

object AdvertisingIdHelper {
    /**
     * Asks Google Play services' client, found at run time; null on a device without it.
     */
    fun advertisingIdInfo(context: Context): AdvertisingIdInfo? = try {
        val info = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient")
            .getMethod("getAdvertisingIdInfo", Context::class.java).invoke(null, context)
        // getId is looked up on the returned object's own class, since its type is unknown here;
        // the id it gives may itself be null.
        AdvertisingIdInfo(info.javaClass.getMethod("getId").invoke(info) as String?)
    } catch (e: Exception) {
        null
    }
}
