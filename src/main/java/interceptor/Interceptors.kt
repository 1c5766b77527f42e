/*
 * Defines the interceptors RestClient runs over each request. intercept rewrites the outgoing
 * request and response rewrites what comes back, and both pass values through unchanged by
 * default. Requests are immutable data classes, so each step returns a copy with new headers,
 * body, URI or timeout.
 */
package interceptor

import android.util.Base64
import app.util.encrypted
import app.util.replaceAuthority
import app.util.sdkVersion
import authorization.AuthorizationRequestHandler
import encryption.EncryptionAlgorithm
import network.AuthorityRequestHandler
import network.NetworkRequest
import network.NetworkResponse
import org.json.JSONObject
import security.Encryptor

/** Changes a request on its way out, and its response on the way back. */
interface RequestInterceptor {
    fun intercept(request: NetworkRequest): NetworkRequest = request

    fun response(request: NetworkRequest, response: NetworkResponse): NetworkResponse = response
}

/**
 * Later pairs replace existing headers with the same name, because adding pairs to a Map
 * overwrites matching keys.
 */
private fun NetworkRequest.withHeaders(vararg headers: Pair<String, String>) = copy(headers = this.headers + headers)

class AuthorizationInterceptor(private val handler: AuthorizationRequestHandler) : RequestInterceptor {
    override fun intercept(request: NetworkRequest): NetworkRequest {
        // A request built with shouldAuthenticate false, or sent when no token is available, goes
        // out without an Authorization header.
        if (!request.shouldAuthenticate) return request
        val token = handler.getToken() ?: return request
        return request.withHeaders("Authorization" to "Bearer $token")
    }
}

/** A token the server refused is dropped, so the next request fetches a new one. */
class AuthorizationResponseInterceptor(private val handler: AuthorizationRequestHandler) : RequestInterceptor {
    override fun response(request: NetworkRequest, response: NetworkResponse): NetworkResponse {
        // Only an authenticated request that got 401 clears the token; all other responses pass
        // through untouched.
        if (request.shouldAuthenticate && response.code == 401) handler.clearToken()
        return response
    }
}

/** Encrypts the body with the request's key and decrypts a successful answer. */
class EncryptionInterceptor : RequestInterceptor {
    /**
     * The key travels Base64-encoded in the request and is decoded on every call, both for
     * encrypting and for decrypting.
     */
    private fun key(request: NetworkRequest) = Base64.decode(request.networkDataEncryptionKey.key, Base64.DEFAULT)

    override fun intercept(request: NetworkRequest): NetworkRequest {
        val body = request.body ?: return request
        // The key version goes in a header and the body becomes {"data": <Base64 ciphertext>}; a
        // request with no body gets neither change.
        return request.withHeaders("MOE-PAYLOAD-ENC-KEY-VERSION" to request.networkDataEncryptionKey.version)
            .copy(body = JSONObject().put("data", Encryptor.encrypt(EncryptionAlgorithm.AES, key(request), body.toString())))
    }

    override fun response(request: NetworkRequest, response: NetworkResponse): NetworkResponse {
        // Error responses and empty bodies come back unchanged; any other body must be JSON with a
        // data string, or a JSONException is thrown.
        if (!response.isSuccess || response.body.isEmpty()) return response
        return response.copy(body = Encryptor.decrypt(key(request), JSONObject(response.body).getString("data")))
    }
}

class DefaultHeaderInterceptor : RequestInterceptor {
    /**
     * These values replace any Content-Type or SDK-Version header set earlier.
     */
    override fun intercept(request: NetworkRequest) =
        request.withHeaders("Content-Type" to "application/json", "SDK-Version" to sdkVersion().toString())
}

class AuthorityInterceptor(private val handler: AuthorityRequestHandler) : RequestInterceptor {
    override fun intercept(request: NetworkRequest): NetworkRequest {
        // With no authority set, the request keeps the URI it was built with.
        val authority = handler.authority ?: return request
        return request.copy(uri = replaceAuthority(request.uri, authority))
    }
}

class TimeoutInterceptor(private val timeoutSeconds: Int = 10) : RequestInterceptor {
    /**
     * Overwrites any earlier timeout; with the default of 10, send uses 10 000 ms for both connect
     * and read.
     */
    override fun intercept(request: NetworkRequest) = request.copy(timeoutSeconds = timeoutSeconds)
}

/** Encrypts the whole body with the SDK's public key. */
class PayloadEncryptionInterceptor : RequestInterceptor {
    override fun intercept(request: NetworkRequest): NetworkRequest {
        val body = request.body ?: return request
        // Wraps the result as {"payload": ...}; a request without a body is left unchanged.
        return request.copy(body = JSONObject().put("payload", encrypted(requestBody = body)))
    }
}
