/*
 * Watches activity starts and stops for one Application to decide when registered module
 * initializers run. Initializers are held in a set, so registering the same one twice still runs
 * it once per return to the foreground.
 */
package app.lifecycle

import android.app.Activity
import android.app.Application
import android.os.Bundle
import app.module.ModuleInitializer
import java.util.concurrent.CopyOnWriteArraySet

/**
 * Calls every registered initializer, on the main thread, when the app comes to the foreground:
 * an activity starts while none was started.
 */
object ListenerRegistry : Application.ActivityLifecycleCallbacks {
    private val initializers = CopyOnWriteArraySet<ModuleInitializer>()
    /**
     * Starts minus stops since attach.
     */
    private var startedActivities = 0

    fun register(initializer: ModuleInitializer) {
        initializers.add(initializer)
    }

    internal fun attach(application: Application) {
        // Unregistering first keeps callbacks from arriving twice when attach is called again, and
        // the count restarts from zero.
        startedActivities = 0
        application.unregisterActivityLifecycleCallbacks(this)
        application.registerActivityLifecycleCallbacks(this)
    }

    override fun onActivityStarted(activity: Activity) {
        // The post-increment compares the old value, so only a start that moves the count from 0
        // to 1 runs initializers; opening B over a started A goes from 1 to 2 and runs nothing.
        if (startedActivities++ == 0) initializers.forEach { it.initialize(activity.applicationContext) }
    }

    override fun onActivityStopped(activity: Activity) {
        // Stopping the last activity returns the count to 0, so the next start counts as a return
        // to the foreground.
        startedActivities--
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = Unit
    override fun onActivityResumed(activity: Activity) = Unit
    override fun onActivityPaused(activity: Activity) = Unit
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit
    override fun onActivityDestroyed(activity: Activity) = Unit
}
