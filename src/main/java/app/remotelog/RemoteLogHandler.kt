/*
 * Uploads an instance's stored log lines to the backend.
 */
package app.remotelog

import android.content.Context
import app.core.FeatureModuleProvider
import app.core.model.SdkInstance
import network.RestClient
import org.json.JSONArray
import org.json.JSONObject

class RemoteLogHandler(private val context: Context, private val sdkInstance: SdkInstance) {
    /**
     * Uploads the kept lines with the debugger session id; deletes them once the backend took them.
     */
    fun sync() {
        val storage = FeatureModuleProvider.getRemoteLogStorage(context, sdkInstance)
        val logs = storage.getLogs()
        // Nothing is sent when no lines are stored.
        if (logs.isEmpty()) return
        val body = JSONObject().put("session_id", storage.sessionId).put("logs", JSONArray(logs.map(::JSONObject)))
        // Only the lines that were read are deleted, the oldest first; if 5 were sent and 2 more
        // were added meanwhile, those 2 remain. On failure, all lines stay.
        if (RestClient.post(context, sdkInstance, "v1/sdk/logs", body).isSuccess) storage.deleteLogs(logs.size)
    }
}
