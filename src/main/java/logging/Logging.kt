/*
 * Lets Analytics' companion write info-level messages to Logcat under the tag Analytics.
 */
package logging

import android.util.Log
import com.segment.analytics.kotlin.core.Analytics

fun Analytics.Companion.logMessage(message: String) {
    Log.i("Analytics", message)
}
