/*
 * Supplies the instance's auth token for requests, and lets callers drop it so the next request
 * fetches a fresh one.
 */
package authorization

import android.content.Context
import app.core.model.SdkInstance
import network.RestClient
import org.json.JSONObject

/** Fetches the instance's token from the backend once and keeps it until the server refuses it. */
class AuthorizationRequestHandler(private val context: Context, private val sdkInstance: SdkInstance) {
    private var token: String? = null

    /**
     * Synchronised, so concurrent first callers wait on one fetch; a null result is not kept, so
     * the next call fetches again.
     */
    @Synchronized
    fun getToken(): String? = token ?: fetchToken().also { token = it }

    @Synchronized
    fun clearToken() {
        token = null
    }

    private fun fetchToken(): String? {
        // The token request itself is sent with authentication off.
        val response = RestClient.post(context, sdkInstance, "v1/sdk/auth", JSONObject(), shouldAuthenticate = false)
        // A missing or empty token field gives null, just as a failed response does.
        return if (response.isSuccess) JSONObject(response.body).optString("token").ifEmpty { null } else null
    }
}
