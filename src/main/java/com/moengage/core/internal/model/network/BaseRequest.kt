/*
 * Common fields sent with each backend request: app id, default parameters, unique id, encryption
 * key and device info.
 */
package com.moengage.core.internal.model.network

import com.moengage.core.internal.model.NetworkDataEncryptionKey
import com.moengage.core.internal.utils.JsonBuilder
import platform.DeviceInfo

class BaseRequest(
    val appId: String,
    val defaultParams: JsonBuilder,
    val uniqueId: String,
    val networkDataEncryptionKey: NetworkDataEncryptionKey,
    val deviceInfo: DeviceInfo
) {
    /**
     * This shorter form fills in a disabled encryption key.
     */
    constructor(appId: String, defaultParams: JsonBuilder, uniqueId: String, deviceInfo: DeviceInfo) :
            this(appId, defaultParams, uniqueId, NetworkDataEncryptionKey(false, "", ""), deviceInfo)
}
