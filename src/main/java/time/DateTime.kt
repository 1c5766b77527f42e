/*
 * Converts a Date to whole epoch seconds, truncating milliseconds: 1500 ms gives 1.
 */
package time

import java.util.Date
import java.util.concurrent.TimeUnit

internal fun Date.toEpochSeconds() = TimeUnit.MILLISECONDS.toSeconds(time)
