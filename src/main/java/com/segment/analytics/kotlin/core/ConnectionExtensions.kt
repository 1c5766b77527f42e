/*
 * Wraps an HttpURLConnection's response or request stream in a Connection, gzip-compressing
 * requests whose Content-Encoding mentions gzip.
 */
package com.segment.analytics.kotlin.core

import analyticscore.Connection
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.util.zip.GZIPOutputStream

internal fun HttpURLConnection.wrapResponseStream(): Connection {
    val inputStream = openInputStream(this)
    return object : Connection(this, inputStream, null) {
        override fun close() {
            super.close()
            this.inputStream?.close()
        }
    }
}

internal fun HttpURLConnection.wrapRequestStream(): Connection {
    val encoding = getRequestProperty("Content-Encoding") ?: ""
    val stream = when {
        encoding.contains("gzip") -> {
            GZIPOutputStream(outputStream)
        }
        else -> outputStream
    }
    return RequestStreamWrapper(this, stream)
}

internal fun openInputStream(connection: HttpURLConnection): InputStream? = try {
    connection.inputStream
} catch (e: IOException) {
    // For HTTP error statuses, reading inputStream throws, so the error body is returned instead.
    connection.errorStream // can be null as well
}
