/*
 * Tests small parts in isolation: a method-channel plugin's dispatch and replies, event decoding
 * by type, connection wrappers for gzip upload and error bodies, error reporting to the handler,
 * the log and a metric, a reflection check for repeatable annotations, time and unit helpers,
 * region lookup, a value posted across threads, and the push and real-time config defaults. Each
 * test builds what it needs; only the connection test starts a local backend, which use closes.
 */
package channel

import analyticscore.Metrics
import app.util.SynchronizedValue
import app.util.formatSeconds
import app.util.isoToSeconds
import app.util.minutesToMillis
import aq.r_2
import backend.BackendStub
import com.segment.analytics.kotlin.core.AliasEvent
import com.segment.analytics.kotlin.core.Analytics
import com.segment.analytics.kotlin.core.BaseEventSerializer
import com.segment.analytics.kotlin.core.Configuration
import com.segment.analytics.kotlin.core.GroupEvent
import com.segment.analytics.kotlin.core.IdentifyEvent
import com.segment.analytics.kotlin.core.ScreenEvent
import com.segment.analytics.kotlin.core.TrackEvent
import com.segment.analytics.kotlin.core.handleError
import com.segment.analytics.kotlin.core.reportError
import com.segment.analytics.kotlin.core.wrapRequestStream
import com.segment.analytics.kotlin.core.wrapResponseStream
import fn.j_2
import fn.k_2
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import reflect.RepeatableAnnotationIds
import region.Region
import time.toEpochSeconds
import xd.PushConfig
import xd.RttConfig
import java.net.HttpURLConnection
import java.net.URL
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class PartsTest {
    @Repeatable
    annotation class Tag

    private val replies = mutableListOf<String>()
    /**
     * Records each reply as ok, error or none, so the whole sequence can be compared with the
     * calls sent.
     */
    private val result = object : k_2.d_2 {
        override fun a(value: Any?) { replies += "ok $value" }
        override fun b(code: String, message: String?, details: Any?) { replies += "error $code $message" }
        override fun c() { replies += "none" }
    }

    @Test
    fun pluginGetsItsChannelsCallsWhileAttachedAndRepliesAsItsHandlerSays() {
        val plugin = object : ActivityAwareMethodPlugin {
            override val channel = k_2("plugin")
            override fun onMethodCall(call: j_2, result: k_2.d_2) {
                when (call.a) {
                    "unit" -> call.runHandler(result) {}
                    "map" -> call.runMapHandler(result) { it.size }
                    "fail" -> call.runHandler(result) { error("bad") }
                    else -> super.onMethodCall(call, result)
                }
            }
        }
        // Attaching makes the plugin its channel's handler; after detaching, calls get the none
        // reply.
        plugin.onPluginAttached()
        // Trace: unit replies true; a non-map argument counts as an empty map, giving size 0; a
        // one-entry map gives 1; a thrown error becomes an error reply with the method name as its
        // code and the exception's message; an unknown method falls to the default and gets none.
        listOf(j_2("unit", null), j_2("map", "x"), j_2("map", mapOf("a" to 1)), j_2("fail", null), j_2("other", null))
            .forEach { plugin.channel.send(it, result) }
        plugin.onPluginDetached()
        plugin.channel.send(j_2("unit", null), result)
        assertEquals(listOf("ok true", "ok 0", "ok 1", "error fail bad", "none", "none"), replies)
    }

    @Test
    fun eventsAreReadByTheirTypeAndAnUnknownTypeFails() {
        val events = listOf(
            """{"type":"screen","name":"Home"}""" to ScreenEvent("Home"),
            """{"type":"identify","userId":"u"}""" to IdentifyEvent("u"),
            """{"type":"alias","userId":"u","previousId":"p"}""" to AliasEvent("u", "p"),
            """{"type":"group","groupId":"g"}""" to GroupEvent("g"),
            """{"type":"track","event":"buy"}""" to TrackEvent("buy")
        )
        // Each JSON is decoded by its type field into the matching event class.
        events.forEach { (json, event) -> assertEquals(event, Json.decodeFromString(BaseEventSerializer, json)) }
        // page is not among the handled types, and the next JSON has no type at all; both fail.
        assertThrows(Exception::class.java) { Json.decodeFromString(BaseEventSerializer, """{"type":"page"}""") }
        assertThrows(Exception::class.java) { Json.decodeFromString(BaseEventSerializer, """{"name":"x"}""") }
    }

    @Test
    fun connectionsGzipWhenAskedAndReadTheErrorBodyOnAnErrorStatus() = BackendStub().use { backend ->
        fun open(path: String) = URL("https://${backend.authority}$path").openConnection() as HttpURLConnection
        // Both encodings go through the same wrapper; only gzip should change the bytes that are
        // sent.
        listOf("gzip", "identity").forEach { encoding ->
            val connection = open("/upload").apply { doOutput = true; setRequestProperty("Content-Encoding", encoding) }
            connection.wrapRequestStream().outputStream!!.use { it.write("hello".toByteArray()) }
            // Reading the response code makes the connection finish the request, so the server has
            // recorded it before the next loop.
            connection.responseCode
        }
        // The gzip body is recognised by its first character, while the identity body arrives as
        // written.
        assertTrue(backend.received[0].body.startsWith("\u001f"))
        assertEquals("hello", backend.received[1].body)

        backend.answers["/ok"] = 200 to "fine"
        backend.answers["/bad"] = 500 to "broken"
        // For the 500 answer the wrapper still yields the body, read from the error stream, where
        // HttpURLConnection's plain input stream would throw.
        val bodies = listOf("/ok", "/bad").map { path -> open(path).wrapResponseStream().use { it.inputStream!!.readBytes().decodeToString() } }
        assertEquals(listOf("fine", "broken"), bodies)
    }

    @Test
    fun errorsReachTheHandlerTheLogAndTheMetric() {
        val handled = mutableListOf<Throwable>()
        val analytics = Analytics(Configuration { handled += it })
        val error = RuntimeException("timeout")
        // Reports to the configured handler, to the Analytics log and to the upload metric with
        // its tag.
        reportError(analytics, error, "Upload failed", "upload", "log") { it["kind"] = "network" }
        // With no analytics object the error is still logged and counted, but no handler sees it.
        reportError(null, error, "Upload failed", "upload", "log") { it["kind"] = "network" }
        // handleError reaches the handler and logs the bare message, but adds no metric.
        analytics.handleError(RuntimeException("other"))
        assertEquals(listOf("timeout", "other"), handled.map { it.message })
        // The metric is keyed by name and tags; the two reportError calls make 2.
        assertEquals(2, Metrics.errors["upload" to mapOf("kind" to "network")])
        val logged = ShadowLog.getLogsForTag("Analytics").map { it.msg }
        assertEquals(listOf("Upload failed: timeout", "Upload failed: timeout", "other"), logged)
    }

    @Test
    fun reflectionFindsTheRepeatableAnnotation() {
        assertTrue(RepeatableAnnotationIds.hasRepeatableAnnotation(r_2(Tag::class.java)))
        assertEquals(false, RepeatableAnnotationIds.hasRepeatableAnnotation(r_2(String::class.java)))
    }

    @Test
    fun smallPartsGiveTheirValues() {
        // 2 minutes × 60,000 ms = 120,000 ms.
        assertEquals(120_000L, minutesToMillis(2))
        // Fractions are cut, not rounded: 1.999 s gives 1.
        assertEquals(1L, isoToSeconds("1970-01-01T00:00:01.999"))
        assertEquals("1970-01-01T00:00:02.000Z", formatSeconds(2))
        // 1999 ms is cut to 1 second as well.
        assertEquals(1L, Date(1999).toEpochSeconds())
        // fromCode ignores case (Eu gives EU) and falls back on the given default for a blank or
        // unknown code: the blank code gives US and ap gives EU.
        assertEquals(listOf(Region.EU, Region.US, Region.EU), listOf("Eu", " ", "ap").map { Region.fromCode(it, if (it == "ap") Region.EU else Region.US) })

        val value = SynchronizedValue(1)
        // postValue takes effect later, so the test polls for up to two seconds before checking.
        value.postValue(2)
        val deadline = System.currentTimeMillis() + 2000
        while (value.getValue() != 2 && System.currentTimeMillis() < deadline) Thread.sleep(5)
        assertEquals(2, value.getValue())

        val push = PushConfig.defaultConfig()
        assertEquals(
            "(tokenRetryInterval=20, meta=(smallIcon=-1, largeIcon=-1, notificationColor=-1, isMultipleNotificationInDrawerEnabled=false, " +
                    "isBuildingBackStackEnabled=true, isLargeIconDisplayEnabled=true), fcm=(isRegistrationEnabled=true), " +
                    "pushKit=(isTokenRegistrationEnabled=false))",
            push.toString()
        )
        // A JSON round trip must keep every field; the two configs are compared through their
        // text.
        assertEquals(push.toString(), Json.decodeFromString<PushConfig>(Json.encodeToString(push)).toString())
        assertEquals("(isBackgroundSyncEnabled=true)", RttConfig.defaultConfig().toString())
    }
}
