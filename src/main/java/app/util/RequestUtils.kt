/*
 * Builds the pieces of an outgoing network request. These are the common JSON payload, the
 * BaseRequest (which carries an encryption key when encryption is enabled), the https base URI,
 * and a NetworkRequestBuilder with an interceptor list chosen from the feature config.
 * createInterceptorRequestHandlers produces a string-keyed map of handlers, and
 * createRequestBuilder later reads that map by the same keys. Payloads can also be RSA-encrypted
 * with a Base64 key.
 */
package app.util

import android.content.Context
import android.net.Uri
import android.util.Base64
import com.moengage.core.internal.model.NetworkDataEncryptionKey
import com.moengage.core.internal.model.network.BaseRequest
import com.moengage.core.internal.utils.JsonBuilder
import org.json.JSONArray
import org.json.JSONObject
import java.util.TimeZone
import model.IntegrationMeta
import app.core.model.SdkInstance
import config.InitConfig
import app.core.FeatureModuleProvider
import core.UrlHelper
import platform.DeviceInfoProvider
import advertising.AdvertisingIdHelper
import encryption.EncryptionAlgorithm
import security.Encryptor
import authorization.AuthorizationRequestHandler
import network.AuthorityRequestHandler
import network.NetworkRequestBuilder
import network.RequestType
import interceptor.RequestInterceptor
import interceptor.AuthorizationInterceptor
import interceptor.EncryptionInterceptor
import interceptor.AuthorizationResponseInterceptor
import interceptor.DefaultHeaderInterceptor
import interceptor.AuthorityInterceptor
import interceptor.TimeoutInterceptor
import interceptor.PayloadEncryptionInterceptor
import app.core.defaults.DefaultValues
import exception.EncryptionException
import exception.RequestException

/**
 * Only the authority changes; scheme, path and query are kept. The value is set as already
 * encoded.
 */
internal fun replaceAuthority(uri: Uri, updatedAuthority: String): Uri {
  return uri.buildUpon()
    .encodedAuthority(updatedAuthority)
    .build()
}

/**
 * With encryption enabled, the stored key JSON must exist and hold both "key" and "version",
 * otherwise EncryptionException is thrown. Malformed JSON makes the JSONObject constructor throw
 * instead.
 */
@Throws(EncryptionException::class)
internal fun createBaseRequest(context: Context, sdkInstance: SdkInstance): BaseRequest {
  val storageController = FeatureModuleProvider.storageController(context, sdkInstance)
  if (sdkInstance.initConfig.featureConfig.encryptionConfig.isEnabled) {
    val key = storageController.getEncryptionKeyJson()
    if (key == null) {
      throw EncryptionException("Encryption key can't be null")
    }
    val jsonKey = JSONObject(key)
    if (!jsonKey.has("key") || !jsonKey.has("version")) {
      throw EncryptionException()
    }
    // The encrypted form passes the key and version wrapped in a NetworkDataEncryptionKey marked
    // true. The plain form below omits the key argument entirely.
    return BaseRequest(
      sdkInstance.initConfig.appId,
      createBasePayload(context, sdkInstance),
      storageController.getUniqueId(),
      NetworkDataEncryptionKey(
        true,
        jsonKey.getString("key"),
        jsonKey.getString("version"),
      ),
      DeviceInfoProvider.deviceInfo(context),
    )
  }

  return BaseRequest(
    sdkInstance.initConfig.appId,
    createBasePayload(context, sdkInstance),
    storageController.getUniqueId(),
    DeviceInfoProvider.deviceInfo(context),
  )
}

/**
 * Fails early if the app ID is blank (RequestException) or if either handler is missing. Handlers
 * are looked up under the exact keys written by createInterceptorRequestHandlers. The as? casts
 * make a value of the wrong type count as missing, which raises IllegalArgumentException.
 */
internal fun createRequestBuilder(
  uri: Uri,
  requestType: RequestType,
  sdkInstance: SdkInstance,
  networkDataEncryptionKey: NetworkDataEncryptionKey,
  interceptorRequestHandlers: Map<String, Any>,
  shouldAuthenticateRequest: Boolean = DefaultValues.shouldAuthenticateRequest()
): NetworkRequestBuilder {
  if (sdkInstance.initConfig.appId.isBlank()) {
    throw RequestException("App ID has not been set")
  }

  val authorizationRequestHandler =
    interceptorRequestHandlers["AuthorizationInterceptorRequestHandler"] as? AuthorizationRequestHandler

  val authorityRequestHandler =
    interceptorRequestHandlers["AuthorityInterceptorRequestHandler"] as? AuthorityRequestHandler

  if (authorizationRequestHandler == null || authorityRequestHandler == null) {
    throw IllegalArgumentException("Required interceptor request handler not available")
  }

  // Interceptors are appended in this order: the auth group, then the timeout interceptor, then
  // the default group.
  return NetworkRequestBuilder(uri, requestType)
    .addHeader("MOE-APPKEY", sdkInstance.initConfig.appId)
    .addInterceptors(
      createAuthInterceptors(
        sdkInstance,
        authorizationRequestHandler,
        authorityRequestHandler,
      )
    )
    .addInterceptor(TimeoutInterceptor())
    .addInterceptors(createDefaultInterceptors(sdkInstance.initConfig))
    .encryptionKey(networkDataEncryptionKey)
    .shouldAuthenticate(shouldAuthenticateRequest)
}

/**
 * Returns an https builder whose authority comes from the configured base URL and the data-center
 * region prefix. Callers add the path and query.
 */
internal fun createBaseUriBuilder(sdkInstance: SdkInstance): Uri.Builder {
  return Uri.Builder()
    .scheme("https")
    .encodedAuthority(
      UrlHelper.buildAuthority(
        sdkInstance.initConfig.baseUrl,
        sdkInstance.initConfig.dataCenter.region.regionPrefix()
      )
    )
}

/**
 * The order depends on the flags. With auth and encryption both enabled, the list is
 * Authorization, Encryption, AuthorizationResponse, DefaultHeader, Authority. With neither
 * enabled, only DefaultHeader and Authority remain.
 */
private fun createAuthInterceptors(
  sdkInstance: SdkInstance,
  authorizationRequestHandler: AuthorizationRequestHandler,
  authorityRequestHandler: AuthorityRequestHandler
): List<RequestInterceptor> {
  val interceptors = mutableListOf<RequestInterceptor>()

  if (sdkInstance.initConfig.featureConfig.authConfig.isEnabled) {
    interceptors.add(AuthorizationInterceptor(authorizationRequestHandler))
  }

  if (sdkInstance.initConfig.featureConfig.encryptionConfig.isEnabled) {
    interceptors.add(EncryptionInterceptor())
  }

  if (sdkInstance.initConfig.featureConfig.authConfig.isEnabled) {
    interceptors.add(AuthorizationResponseInterceptor(authorizationRequestHandler))
  }

  interceptors.add(DefaultHeaderInterceptor())
  interceptors.add(AuthorityInterceptor(authorityRequestHandler))
  return interceptors
}

/**
 * When encryption is disabled this returns an empty list, so addInterceptors adds nothing.
 */
private fun createDefaultInterceptors(initConfig: InitConfig): List<RequestInterceptor> {
  val defaultInterceptors = mutableListOf<RequestInterceptor>()
  if (initConfig.featureConfig.encryptionConfig.isEnabled) {
    defaultInterceptors.add(PayloadEncryptionInterceptor())
  }
  return defaultInterceptors
}

// Encrypts the request body with RSA using the given Base64 encoded key.
internal fun encrypted(
  encryptionKey: String = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAuejZIFA" +
    "Zj58pWiERt2wmXqdJEJ9Vs3x0ipfO8rncfnUF5OtP1pk0biHuSHi2" +
    "PWtFd25gmvVlGA8tydOn/eUGsB0Sw8vtTe7/TD+jbz0afS9cqRKAwa" +
    "tVEV7dEdxpYREeyXLb83sXAvfTqnv+C8OyEieWKopbL+3oALMg/4t5" +
    "QebB90jOaPavFbWyBPpSwDjdI2eMZP82ZQr6Micx3aTKvTCp89Tz5Z" +
    "qfyUqH6E9ybaneATFMM4gno174+fz1IjJ8G0k/p55/OM+lNFDspfH2" +
    "qBdnmdZU4IPqd0IcicG5Z1fDeRvhLi6XAto2WSiRoC8wYrvOCkdZLa" +
    "+DOQErQVph5wIDAQAB",
  requestBody: JSONObject
): String {
  // The key is Base64-decoded to bytes first. The whole JSON body is serialized with toString and
  // encrypted as one string. If the caller passes no key, the built-in default is used.
  return Encryptor.encrypt(
    EncryptionAlgorithm.RSA,
    Base64.decode(encryptionKey, Base64.DEFAULT),
    requestBody.toString(),
  )
}

/**
 * Converts the [integrations] to [JSONArray].
 */
internal fun integrationsToJson(integrations: List<IntegrationMeta>): JSONArray {
  // Each entry becomes an object with "type" and "version", in input order. An empty list yields
  // an empty array.
  val integrationsJson = JSONArray()
  for (integrationMeta in integrations) {
    integrationsJson.put(integrationToJson(integrationMeta))
  }
  return integrationsJson
}

private fun integrationToJson(integrationMeta: IntegrationMeta): JSONObject {
  return JSONObject().put("type", integrationMeta.type).put("version", integrationMeta.version)
}

internal fun createInterceptorRequestHandlers(
  context: Context, sdkInstance: SdkInstance
): Map<String, Any> {
  // These keys must match the ones createRequestBuilder reads, or request building fails with
  // IllegalArgumentException.
  return mapOf(
    "AuthorizationInterceptorRequestHandler" to FeatureModuleProvider.authorizationRequestHandler(
      context, sdkInstance
    ),
    "AuthorityInterceptorRequestHandler" to FeatureModuleProvider.authorityRequestHandler(
      context, sdkInstance
    )
  )
}

internal fun createBasePayload(context: Context, sdkInstance: SdkInstance): JsonBuilder {
  val builder = JsonBuilder()
  val storageController = FeatureModuleProvider.storageController(context, sdkInstance)
  // One timestamp serves both device_ts and the timezone offset, so both describe the same
  // instant. getOffset includes daylight saving and is in milliseconds; for example, UTC+5:30
  // gives "19800000".
  val currentTimeMillis = getCurrentTimeMillis()
  val deviceInfo = DeviceInfoProvider.deviceInfo(context)
  builder.g("os", deviceInfo.os)
    .g("app_id", sdkInstance.initConfig.appId)
    .g("sdk_ver", sdkVersion().toString())
    .g("unique_id", storageController.getUniqueId())
    .g("device_ts", currentTimeMillis.toString())
    .g("device_tz_offset", TimeZone.getDefault().getOffset(currentTimeMillis).toString())
    .g("app_ver", DeviceInfoProvider.appInfo(context).versionCode.toString())

  // The OS type is optional; when it is null the key is left out.
  deviceInfo.osType?.let {
    builder.g("moe_os_type", it)
  }

  // The version name and advertising ID are added only when version tracking reports isEnabled
  // false. The advertising ID additionally requires advertising-ID tracking to be enabled.
  if (!storageController.getVersionTracking().isEnabled) {
    builder.g("app_version_name", DeviceInfoProvider.appInfo(context).versionName)
    if (storageController.getGaidTracking().isEnabled) {
      // Prefers the stored ID. If that is blank, it asks the helper, which may return null; a null
      // or blank result leaves moe_gaid out.
      val googleAdId = storageController.getAdvertisingId().ifBlank {
        AdvertisingIdHelper.advertisingIdInfo(context)?.advertisingId
      }
      if (!googleAdId.isNullOrBlank()) {
        builder.g("moe_gaid", googleAdId)
      }
    }
  }

  // Push serialisation is written on every path, after all the conditional fields.
  builder.g("moe_push_ser", storageController.getPushSerialisation())
  return builder
}
