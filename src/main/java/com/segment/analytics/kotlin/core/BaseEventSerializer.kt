/*
 * Picks the concrete event serializer by reading the "type" field of a JSON object, so a BaseEvent
 * can be decoded from plain JSON without a class discriminator.
 */
package com.segment.analytics.kotlin.core

import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.json.JsonContentPolymorphicSerializer
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

object BaseEventSerializer : JsonContentPolymorphicSerializer<BaseEvent>(BaseEvent::class) {

    override fun selectDeserializer(
        element: JsonElement
    ): DeserializationStrategy<BaseEvent> {
        // A missing "type" key yields null here, which falls through to the else branch.
        val type = element.jsonObject.get("type")?.jsonPrimitive?.content

        return when (type) {
            "screen" -> ScreenEvent.serializer()
            "identify" -> IdentifyEvent.serializer()
            "alias" -> AliasEvent.serializer()
            "group" -> GroupEvent.serializer()
            "track" -> TrackEvent.serializer()
            else -> {
                // Any value other than the five listed names, compared case-sensitively, stops
                // decoding of the whole element.
                throw Exception("Unknown Event: key 'type' not found or does not matches any event type")
            }
        }
    }
}
