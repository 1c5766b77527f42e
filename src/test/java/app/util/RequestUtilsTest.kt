/*
 * Checks the request helpers end to end against a local HTTPS backend: the base request and
 * payload built from stored preferences, plain and encrypted authenticated posts through
 * RestClient, the request builder's refusals, RSA body encryption, authority replacement, and the
 * logger, task queue and ISO time helpers. JUnit makes a new test object for each test, so each
 * test gets its own backend and re-aims the default instance at it. Tests change state through
 * stored preferences and instance.updateConfig, then call the helpers again to see the effect.
 */
package app.util

import android.net.Uri
import app.core.FeatureModuleProvider
import app.remotelog.LogAdapter
import app.remotelog.Logger
import backend.BackendStub
import config.FeatureConfig
import config.FeatureStatus
import encryption.EncryptionAlgorithm
import exception.EncryptionException
import exception.RequestException
import model.IntegrationMeta
import network.RequestType
import network.RestClient
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import security.Encryptor
import java.security.KeyPairGenerator
import java.util.Base64
import javax.crypto.Cipher

@RunWith(RobolectricTestRunner::class)
class RequestUtilsTest {
    private val context = RuntimeEnvironment.getApplication()
    private val backend = BackendStub()
    private val instance = backend.defaultInstance()
    /**
     * The store the helpers read settings and the encryption key from; writes use commit so they
     * land before the next helper call.
     */
    private val preferences = FeatureModuleProvider.storageController(context, instance).preferences
    /**
     * Bytes 0 through 31 in Base64, a 32-byte key; the authentication test decodes it to encrypt
     * the backend's answers with the same key.
     */
    private val aesKey = Base64.getEncoder().encodeToString(ByteArray(32) { it.toByte() })

    /**
     * Each test object starts its own server on a free port, so each one must be stopped.
     */
    @After
    fun stop() = backend.close()

    /**
     * Swaps in a config whose first feature status is on and whose second follows auth; the tests
     * show the first turns on body encryption and the second adds token authentication.
     */
    private fun encryptionOn(auth: Boolean = false) = instance.updateConfig(
        instance.initConfig.copy(featureConfig = FeatureConfig(FeatureStatus(true), FeatureStatus(auth)))
    )

    @Test
    fun baseRequestCarriesAppIdPayloadUniqueIdAndKeyWhenEncrypted() {
        val plain = createBaseRequest(context, instance)
        assertEquals("YOUR_MOENGAGE_APP_ID", plain.appId)
        // The unique id is the same on every build and is also copied into the payload as
        // unique_id.
        assertEquals(plain.uniqueId, createBaseRequest(context, instance).uniqueId)
        assertEquals(plain.uniqueId, plain.defaultParams.json.getString("unique_id"))
        assertFalse(plain.networkDataEncryptionKey.isEnabled)

        // Once encryption is on, a request can't be built without a usable stored key; having none
        // at all throws.
        encryptionOn()
        assertThrows(EncryptionException::class.java) { createBaseRequest(context, instance) }
        // A stored JSON with a short key and no version is refused the same way.
        preferences.edit().putString("encryption_key", "{\"key\":\"k\"}").commit()
        assertThrows(EncryptionException::class.java) { createBaseRequest(context, instance) }
        // A 32-byte key with a version is accepted, and both reach the request unchanged.
        preferences.edit().putString("encryption_key", "{\"key\":\"$aesKey\",\"version\":\"3\"}").commit()
        val key = createBaseRequest(context, instance).networkDataEncryptionKey
        assertTrue(key.isEnabled)
        assertEquals(aesKey to "3", key.key to key.version)
    }

    @Test
    fun basePayloadSendsVersionNameAndAdvertisingIdOnlyAsTheSettingsSay() {
        // The advertising id is stored but stays out of the payload until gaid_tracking is set.
        preferences.edit().putString("advertising_id", "ad-1").commit()
        var payload = createBasePayload(context, instance).json
        assertEquals("ANDROID", payload.getString("os"))
        assertEquals("1.0", payload.getString("app_version_name"))
        assertFalse(payload.has("moe_gaid"))
        preferences.edit().putBoolean("gaid_tracking", true).commit()
        assertEquals("ad-1", createBasePayload(context, instance).json.getString("moe_gaid"))
        // Setting version_tracking to true drops the version name and also the advertising id,
        // even though gaid_tracking is still true.
        preferences.edit().putBoolean("version_tracking", true).commit()
        payload = createBasePayload(context, instance).json
        assertFalse(payload.has("app_version_name") || payload.has("moe_gaid"))
    }

    @Test
    fun plainRequestReachesTheBackendWithDefaultHeaders() {
        // Answers are keyed by the path as the server sees it, with a leading slash, while
        // RestClient is given the path without one.
        backend.answers["/v1/test"] = 200 to "{\"ok\":true}"
        val response = RestClient.post(context, instance, "v1/test", JSONObject().put("a", 1))
        assertEquals("{\"ok\":true}", response.body)
        // single() also shows that no token request goes out while encryption and authentication
        // are off.
        val received = backend.received.single()
        assertEquals(1, JSONObject(received.body).getInt("a"))
        assertEquals("YOUR_MOENGAGE_APP_ID", received.headers.getFirst("MOE-APPKEY"))
        assertEquals("application/json", received.headers.getFirst("Content-Type"))
    }

    @Test
    fun encryptedAuthenticatedRequestCarriesTokenAndEncryptedBodyAndRefusedTokenIsDropped() {
        // Encryption needs a stored key, as the first test shows, so the key is written here
        // before any request.
        preferences.edit().putString("encryption_key", "{\"key\":\"$aesKey\",\"version\":\"3\"}").commit()
        encryptionOn(auth = true)
        val key = Base64.getDecoder().decode(aesKey)
        // Builds an encrypted answer: the text AES-encrypted with the stored key, under a data
        // field. RestClient decrypts it before returning the body, as the later check on {"ok":1}
        // shows.
        fun answer(text: String) = "{\"data\":\"${Encryptor.encrypt(EncryptionAlgorithm.AES, key, text)}\"}"
        backend.answers["/v1/sdk/auth"] = 200 to answer("{\"token\":\"t1\"}")
        backend.answers["/v1/test"] = 401 to ""

        // The 401 comes back as the response code, not as an exception.
        assertEquals(401, RestClient.post(context, instance, "v1/test", JSONObject().put("secret", "s")).code)
        // So far the server has received the token request, then this post; the post carries the
        // fetched token and a body with only a payload field, so the plain secret never appears.
        val sent = backend.received.last()
        assertEquals("Bearer t1", sent.headers.getFirst("Authorization"))
        assertFalse(sent.body.contains("secret"))
        assertTrue(JSONObject(sent.body).has("payload"))

        backend.answers["/v1/sdk/auth"] = 200 to answer("{\"token\":\"t2\"}")
        backend.answers["/v1/test"] = 200 to answer("{\"ok\":1}")
        assertEquals("{\"ok\":1}", RestClient.post(context, instance, "v1/test", JSONObject()).body)
        assertEquals("Bearer t2", backend.received.last().headers.getFirst("Authorization"))
        // Trace: auth, test (401), auth, test (200). Two token requests show that t1 was dropped
        // after the 401 and not reused.
        assertEquals(2, backend.bodies("/v1/sdk/auth").size)
    }

    @Test
    fun requestBuilderRefusesBlankAppIdAndMissingHandler() {
        val handlers = createInterceptorRequestHandlers(context, instance)
        val key = createBaseRequest(context, instance).networkDataEncryptionKey
        // The base URI keeps its configured host, not the local backend's authority, which the
        // authority handler supplies.
        val uri = createBaseUriBuilder(instance).build()
        assertEquals("eu.localhost", uri.authority)
        assertThrows(IllegalArgumentException::class.java) {
            // Leaving out AuthorityInterceptorRequestHandler makes the builder refuse with
            // IllegalArgumentException.
            createRequestBuilder(uri, RequestType.POST, instance, key, handlers - "AuthorityInterceptorRequestHandler")
        }
        // An app id of a single space counts as blank and fails with RequestException, with all
        // handlers present.
        instance.updateConfig(instance.initConfig.copy(appId = " "))
        assertThrows(RequestException::class.java) { createRequestBuilder(uri, RequestType.POST, instance, key, handlers) }
    }

    @Test
    fun encryptedBodyOpensWithTheMatchingPrivateKeyAndReplaceAuthorityKeepsPathAndQuery() {
        // A 2048-bit RSA key gives 256-byte cipher blocks, and one PKCS#1 block holds at most 245
        // bytes of plain text.
        val pair = KeyPairGenerator.getInstance("RSA").apply { initialize(2048) }.generateKeyPair()
        // The JSON is 611 bytes (9 + 600 + 2), more than one block can hold, so the encryption has
        // to split it.
        val text = JSONObject().put("text", "x".repeat(600))
        val blocks = Base64.getDecoder().decode(encrypted(Base64.getEncoder().encodeToString(pair.public.encoded), text))
        val cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding").apply { init(Cipher.DECRYPT_MODE, pair.private) }
        // Each 256-byte block is decrypted on its own and the pieces are joined, which rebuilds
        // the exact JSON text.
        assertEquals(text.toString(), blocks.asList().chunked(256).joinToString("") { String(cipher.doFinal(it.toByteArray())) })
        assertNotEquals(encrypted(requestBody = text), encrypted(requestBody = JSONObject()))

        // Only the authority is swapped; the scheme, path and query stay as they were.
        val uri = replaceAuthority(Uri.parse("https://a.b/v1/x?q=1"), "localhost:9")
        assertEquals("https://localhost:9/v1/x?q=1", uri.toString())
        assertEquals("[{\"type\":\"flutter\",\"version\":\"3\"}]", integrationsToJson(listOf(IntegrationMeta("flutter", "3"))).toString())
    }

    @Test
    fun loggerWritesToAdaptersAndTaskHandlerRunsInOrderOffTheCaller() {
        val lines = mutableListOf<String>()
        val adapter = object : LogAdapter {
            override fun log(priority: Int, message: String, throwable: Throwable?) {
                lines.add("$priority $message")
            }
        }
        // The same adapter goes on the instance logger and on the global Logger. Each message
        // arrives only once, so neither logger passes its lines on to the other.
        instance.logger.addAdapter(adapter)
        Logger.addAdapter(adapter)
        instance.logger.log(2) { "warn" }
        // print logs at priority 5 when no priority is given, as the recorded line shows.
        Logger.print { "fine" }
        assertEquals(listOf("2 warn", "5 fine"), lines)

        val order = mutableListOf<Int>()
        val caller = Thread.currentThread()
        // A task records its index only if it runs off the calling thread, so [0, 1, 2] shows the
        // tasks ran elsewhere and in the order they were queued.
        repeat(3) { i -> instance.taskHandler.execute { if (Thread.currentThread() != caller) order.add(i) } }
        // An empty task submitted last and awaited with get returns only after the three before it
        // have run.
        instance.taskHandler.submit {}.get()
        assertEquals(listOf(0, 1, 2), order)

        // A timestamp with no zone is read as UTC, the same instant as the one ending in Z.
        assertEquals(isoToMillis("2024-02-03T04:05:06.789Z"), isoToMillis("2024-02-03T04:05:06.789"))
        assertEquals("2024-02-03T04:05:06.789Z", formatMillis(isoToMillis("2024-02-03T04:05:06.789")))
    }
}
