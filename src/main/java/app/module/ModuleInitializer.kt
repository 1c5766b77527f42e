/*
 * A module hook that ListenerRegistry calls with the application context each time the app returns
 * to the foreground.
 */
package app.module

import android.content.Context

interface ModuleInitializer {
    fun initialize(context: Context)
}
