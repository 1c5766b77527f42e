// Stand-in for Flutter's activity-aware plug-in callbacks and activity binding, under their minified names.
package ym

import android.app.Activity

interface a_2 {
    fun onAttachedToActivity(binding: c_2)
    fun onDetachedFromActivityForConfigChanges()
    fun onReattachedToActivityForConfigChanges(binding: c_2)
    fun onDetachedFromActivity()
}

/**
 * Holds only the activity, while Flutter's binding also takes result and permission listeners.
 */
class c_2(val a: Activity)
