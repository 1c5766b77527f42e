/*
 * Event types for analytics calls, each a serializable data class whose type defaults to a fixed
 * string.
 */
package com.segment.analytics.kotlin.core

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

/** The kind of event is in its type field. */
sealed class BaseEvent {
    /**
     * Each subclass defaults this to its own kind, such as "screen" or "track", but a caller can
     * pass another value.
     */
    abstract val type: String
}

/**
 * Optional JSON fields default to an empty JsonObject and category defaults to an empty string, so
 * only name is required.
 */
@Serializable
data class ScreenEvent(
    val name: String,
    val category: String = "",
    val properties: JsonObject = JsonObject(emptyMap()),
    override val type: String = "screen"
) : BaseEvent()

@Serializable
data class IdentifyEvent(val userId: String, val traits: JsonObject = JsonObject(emptyMap()), override val type: String = "identify") : BaseEvent()

@Serializable
data class AliasEvent(val userId: String, val previousId: String, override val type: String = "alias") : BaseEvent()

@Serializable
data class GroupEvent(val groupId: String, val traits: JsonObject = JsonObject(emptyMap()), override val type: String = "group") : BaseEvent()

@Serializable
data class TrackEvent(val event: String, val properties: JsonObject = JsonObject(emptyMap()), override val type: String = "track") : BaseEvent()
