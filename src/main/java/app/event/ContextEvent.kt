/*
 * An event is a name plus JSON metadata; ContextEvent adds no fields of its own.
 */
package app.event

import org.json.JSONObject

open class Event(val name: String, val metaData: JSONObject)

class ContextEvent(name: String, metaData: JSONObject) : Event(name, metaData)
