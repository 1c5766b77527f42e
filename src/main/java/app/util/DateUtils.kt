/*
 * Converts minute, second and millisecond counts to one another and to date strings. ISO parsing
 * and formatting go through the shared DateFormatter, and the current time comes from the system
 * clock.
 */
package app.util

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Goes through secondsToMillis, so 2 minutes becomes 120 seconds and then 120000 ms. There is no
 * overflow check.
 */
internal fun minutesToMillis(minutes: Long): Long {
  return secondsToMillis(minutes * 60)
}

internal fun secondsToMillis(seconds: Long): Long {
  return seconds * 1000
}

/**
 * Appends a trailing Z when it is missing, so input with or without the marker reaches
 * DateFormatter in the same form.
 */
internal fun isoToMillis(isoString: String): Long {
  return DateFormatter.parse(
    if (!isoString.endsWith("Z")) {
      "${isoString}Z"
    } else {
      isoString
    }
  ).time
}

internal fun isoToSeconds(isoString: String): Long {
  // Integer division truncates, so 1999 ms gives 1 second.
  return isoToMillis(isoString) / 1000
}

internal fun getCurrentTimestamp(): String {
  return formatMillis(getCurrentTimeMillis())
}

internal fun formatDateTime(timeMillis: Long): String {
  val sdf: DateFormat = SimpleDateFormat("dd/MM/yyyy hh:mm:ss", Locale.ENGLISH)
  val currentCalendar = Calendar.getInstance()
  currentCalendar.timeInMillis = timeMillis
  return sdf.format(currentCalendar.time)
}

internal fun getCurrentTimeMillis(): Long {
  return System.currentTimeMillis()
}

internal fun getCurrentTimeSeconds(): Long {
  return System.currentTimeMillis() / 1000
}

internal fun formatMillis(timeMillis: Long): String {
  return DateFormatter.format(Date(timeMillis))
}

internal fun formatSeconds(seconds: Long): String {
  return DateFormatter.format(Date(seconds * 1000))
}
