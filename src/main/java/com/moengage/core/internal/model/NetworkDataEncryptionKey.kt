/*
 * Whether network payload encryption is on, together with its key and version.
 */
package com.moengage.core.internal.model

data class NetworkDataEncryptionKey(val isEnabled: Boolean, val key: String, val version: String)
