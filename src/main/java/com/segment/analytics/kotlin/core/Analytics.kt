/*
 * Holds a configuration with an optional error callback, an analytics shell whose empty companion
 * takes extensions, and a connection that writes its body through a supplied stream.
 */
package com.segment.analytics.kotlin.core

import analyticscore.Connection
import java.io.OutputStream
import java.net.HttpURLConnection

class Configuration(val errorHandler: ((Throwable) -> Unit)? = null)

class Analytics(val configuration: Configuration) {
    companion object
}

/** A connection whose body is written through the given stream. */
class RequestStreamWrapper(connection: HttpURLConnection, stream: OutputStream) : Connection(connection, null, stream)
