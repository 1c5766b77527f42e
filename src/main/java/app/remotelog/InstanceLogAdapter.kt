/*
 * Copies an instance's log lines into its remote-log storage as JSON objects for later upload.
 */
package app.remotelog

import android.content.Context
import app.core.FeatureModuleProvider
import app.core.model.SdkInstance
import app.util.getCurrentTimestamp
import org.json.JSONObject

class InstanceLogAdapter(private val context: Context, private val sdkInstance: SdkInstance) : LogAdapter {
    override fun log(priority: Int, message: String, throwable: Throwable?) {
        // The switch is read on every line, so turning it off stops storing without removing the
        // adapter.
        if (!sdkInstance.initConfig.remoteLoggingConfig.isEnabled) return
        // The error is the throwable's toString; JSONObject drops a null value, so a line without
        // a throwable has no error key.
        FeatureModuleProvider.getRemoteLogStorage(context, sdkInstance).addLog(
            JSONObject().put("time", getCurrentTimestamp()).put("priority", priority)
                .put("message", message).put("error", throwable?.toString())
        )
    }
}
