/*
 * Gives each instance a tagged logger and provides one shared global logger. Each writes to
 * android.util.Log and forwards the same line to any adapters added to it, such as remote storage.
 */
package app.remotelog

import android.util.Log
import java.util.concurrent.CopyOnWriteArrayList

/** Receives each line a Logger writes. */
interface LogAdapter {
    fun log(priority: Int, message: String, throwable: Throwable?)
}

/**
 * Priority 1 is an error, 2 a warning, 3 info; higher is finer, and the default is the finest.
 * Lines go to android.util.Log and to every added adapter.
 */
class Logger internal constructor(private val tag: String) {
    private val adapters = CopyOnWriteArrayList<LogAdapter>()

    fun addAdapter(adapter: LogAdapter) {
        adapters.add(adapter)
    }

    /**
     * The message lambda runs once per call, and its text goes to both the system log and all
     * adapters.
     */
    fun log(priority: Int = 5, throwable: Throwable? = null, message: () -> String) {
        val text = message()
        // Priorities 1 to 4 map to ERROR, WARN, INFO and DEBUG; 0, negatives, and 5 or above,
        // including the default 5, fall back to VERBOSE.
        val level = arrayOf(Log.ERROR, Log.WARN, Log.INFO, Log.DEBUG).getOrElse(priority - 1) { Log.VERBOSE }
        // The system log gets the stack trace appended, while adapters receive the plain text and
        // the throwable separately.
        Log.println(level, tag, text + (throwable?.let { "\n" + Log.getStackTraceString(it) } ?: ""))
        adapters.forEach { it.log(priority, text, throwable) }
    }

    companion object {
        /**
         * Backs the companion's print and addAdapter, for logging that belongs to no instance.
         */
        private val global = Logger("SDK")

        fun print(priority: Int = 5, throwable: Throwable? = null, message: () -> String) =
            global.log(priority, throwable, message)

        fun addAdapter(adapter: LogAdapter) = global.addAdapter(adapter)
    }
}
