/*
 * Wraps an HTTP connection with its optional streams so that one close releases all three, and
 * keeps a shared in-memory count of errors by metric and tag set.
 */
package analyticscore

import android.util.Log
import java.io.Closeable
import java.io.InputStream
import java.io.OutputStream
import java.net.HttpURLConnection
import java.util.concurrent.ConcurrentHashMap

open class Connection(
    val connection: HttpURLConnection,
    val inputStream: InputStream?,
    val outputStream: OutputStream?
) : Closeable {
    /**
     * Closes whichever streams exist before disconnecting.
     */
    override fun close() {
        inputStream?.close()
        outputStream?.close()
        connection.disconnect()
    }
}

object Metrics {
    /** Errors counted by metric and tags. */
    val errors = ConcurrentHashMap<Pair<String, Map<String, String>>, Int>()

    fun recordError(metric: String, log: String, buildTags: (MutableMap<String, String>) -> Unit) {
        // The caller's lambda fills the tag map, which forms the key with the metric; merge adds 1
        // atomically, so two calls with metric "x" and tags {a=b} leave a count of 2.
        errors.merge(metric to mutableMapOf<String, String>().also(buildTags), 1, Int::plus)
        Log.e(metric, log)
    }
}
