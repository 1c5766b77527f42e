/*
 * Wraps a JSONObject; g puts one value and returns the builder, so puts chain.
 */
package com.moengage.core.internal.utils

import org.json.JSONObject

class JsonBuilder(val json: JSONObject = JSONObject()) {
    fun g(key: String, value: Any?) = apply { json.put(key, value) }
}
