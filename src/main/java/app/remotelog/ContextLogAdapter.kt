package app.remotelog

import android.content.Context
import app.core.SdkInstanceManager

/**
 * Global adapter: keeps a line for every instance whose remote logging is on.
 */
class ContextLogAdapter(private val context: Context) : LogAdapter {
    override fun log(priority: Int, message: String, throwable: Throwable?) {
        SdkInstanceManager.instances.values.forEach {
            InstanceLogAdapter(context, it).log(priority, message, throwable)
        }
    }
}
