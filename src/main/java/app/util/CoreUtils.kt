/*
 * Shared helpers: timestamp formatting, posting work to the main thread, and the SDK version
 * number.
 */
package app.util

import android.os.Handler
import android.os.Looper
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/** ISO-8601 in UTC with milliseconds and a trailing Z; a new formatter each call, as it is not thread-safe. */
internal object DateFormatter {
    private fun formatter() =
        SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH).apply { timeZone = TimeZone.getTimeZone("UTC") }

    /**
     * The text must match the pattern exactly, or parse throws.
     */
    fun parse(text: String): Date = formatter().parse(text)!!

    fun format(date: Date): String = formatter().format(date)
}

internal fun runOnMainThread(block: () -> Unit) {
    // The block is always posted, even from the main thread, so it runs later rather than inline.
    Handler(Looper.getMainLooper()).post(block)
}

internal fun sdkVersion(): Int = 130100
