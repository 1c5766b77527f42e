/*
 * Models HTTP requests and responses and runs them. NetworkRequestBuilder collects headers,
 * interceptors, body, key and the authentication flag into an immutable NetworkRequest.
 * RestClient.execute passes the request through every interceptor, sends it with
 * HttpURLConnection, and passes the response back through the interceptors in reverse, so the
 * interceptors decide the final URI, headers, body and timeout. post adds query_params to the
 * caller's own body object before sending it.
 */
package network

import android.content.Context
import android.net.Uri
import app.core.defaults.DefaultValues
import app.core.model.SdkInstance
import app.util.createBaseRequest
import app.util.createBaseUriBuilder
import app.util.createInterceptorRequestHandlers
import app.util.createRequestBuilder
import com.moengage.core.internal.model.NetworkDataEncryptionKey
import com.moengage.core.internal.model.network.BaseRequest
import com.segment.analytics.kotlin.core.openInputStream
import interceptor.RequestInterceptor
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL

enum class RequestType {
    GET,
    POST
}

/**
 * timeoutSeconds stays 0 after build, and 0 means no connect or read timeout in HttpURLConnection
 * unless a TimeoutInterceptor sets one.
 */
data class NetworkRequest(
    val uri: Uri,
    val requestType: RequestType,
    val headers: Map<String, String>,
    val body: JSONObject?,
    val interceptors: List<RequestInterceptor>,
    val networkDataEncryptionKey: NetworkDataEncryptionKey,
    val shouldAuthenticate: Boolean,
    val timeoutSeconds: Int = 0
)

data class NetworkResponse(val code: Int, val body: String) {
    /**
     * 200 through 299 count as success: 204 does, and 304 doesn't.
     */
    val isSuccess get() = code in 200..299
}

class NetworkRequestBuilder(private val uri: Uri, private val requestType: RequestType) {
    private val headers = mutableMapOf<String, String>()
    private val interceptors = mutableListOf<RequestInterceptor>()
    private var body: JSONObject? = null
    private var encryptionKey = NetworkDataEncryptionKey(false, "", "")
    private var shouldAuthenticate = true

    fun addHeader(name: String, value: String) = apply { headers[name] = value }

    fun addInterceptor(interceptor: RequestInterceptor) = apply { interceptors.add(interceptor) }

    fun addInterceptors(list: List<RequestInterceptor>) = apply { interceptors.addAll(list) }

    fun encryptionKey(key: NetworkDataEncryptionKey) = apply { encryptionKey = key }

    fun shouldAuthenticate(value: Boolean) = apply { shouldAuthenticate = value }

    fun addBody(json: JSONObject) = apply { body = json }

    /**
     * Copies headers and interceptors, so later builder calls don't change a request that is
     * already built.
     */
    fun build() = NetworkRequest(uri, requestType, headers.toMap(), body, interceptors.toList(), encryptionKey, shouldAuthenticate)
}

/** Where the backend is: an authority that replaces the one the config builds, when set. */
class AuthorityRequestHandler {
    /**
     * Volatile, so an authority set on one thread is seen by requests sent from other threads.
     */
    @Volatile
    var authority: String? = null
}

object RestClient {
    /**
     * The request passes each interceptor in order, goes out over HTTPS, and the response passes
     * them back in reverse.
     */
    fun execute(request: NetworkRequest): NetworkResponse {
        // Each interceptor receives the previous one's output: with [A, B], B sees what A
        // returned.
        val sent = request.interceptors.fold(request) { current, interceptor -> interceptor.intercept(current) }
        val response = send(sent)
        // Reversed, so with [A, B] B handles the raw response first. Each step gets the request as
        // it was sent, so EncryptionInterceptor decrypts with the key it encrypted with.
        return request.interceptors.asReversed().fold(response) { current, interceptor -> interceptor.response(sent, current) }
    }

    /** Posts a JSON body with the instance's base request parameters to a path of the backend. */
    internal fun post(
        context: Context,
        sdkInstance: SdkInstance,
        path: String,
        body: JSONObject,
        baseRequest: BaseRequest = createBaseRequest(context, sdkInstance),
        shouldAuthenticate: Boolean = DefaultValues.shouldAuthenticateRequest()
    ) = execute(
        createRequestBuilder(
            createBaseUriBuilder(sdkInstance).appendEncodedPath(path).build(),
            RequestType.POST,
            sdkInstance,
            baseRequest.networkDataEncryptionKey,
            createInterceptorRequestHandlers(context, sdkInstance),
            shouldAuthenticate
        ).addBody(body.put("query_params", baseRequest.defaultParams.json)).build()
    )

    private fun send(request: NetworkRequest): NetworkResponse {
        // A new connection per request, disconnected in finally on every path.
        val connection = URL(request.uri.toString()).openConnection() as HttpURLConnection
        try {
            connection.requestMethod = request.requestType.name
            // Seconds to milliseconds: 10 becomes 10 000.
            connection.connectTimeout = request.timeoutSeconds * 1000
            connection.readTimeout = request.timeoutSeconds * 1000
            // Headers must be set before the output stream or the response code opens the
            // connection.
            request.headers.forEach(connection::setRequestProperty)
            // Only a request with a body writes one, as the UTF-8 bytes of its JSON text.
            request.body?.let { body ->
                connection.doOutput = true
                connection.outputStream.use { it.write(body.toString().toByteArray()) }
            }
            val code = connection.responseCode
            // A null stream gives an empty body, which EncryptionInterceptor then leaves alone.
            return NetworkResponse(code, openInputStream(connection)?.use { it.readBytes().decodeToString() } ?: "")
        } finally {
            connection.disconnect()
        }
    }
}
