/*
 * Keeps an instance's remote-log settings and session id in preferences and its pending lines in
 * an app-private file, both named after the instance id. File access is synchronised, so appends,
 * reads and rewrites never interleave.
 */
package app.remotelog

import android.content.Context
import app.core.model.SdkInstance
import app.logging.LogConfig
import org.json.JSONObject
import java.io.File

/**
 * An instance's remote-log config, debugger session id and kept log lines, one JSON line each.
 */
class RemoteLogStorage(context: Context, sdkInstance: SdkInstance) {
    private val name = "remote_log_${sdkInstance.instanceMeta.instanceId}"
    private val preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE)
    private val file = File(context.filesDir, name)

    fun saveLogConfig(config: LogConfig) {
        preferences.edit().putLong("sync_interval", config.syncInterval).putBoolean("enabled", config.isEnabled)
            .putLong("sync_time", config.syncTime).apply()
    }

    /**
     * Unset values read as interval 0, disabled and -1.
     */
    fun getLogConfig() = LogConfig(
        preferences.getLong("sync_interval", 0),
        preferences.getBoolean("enabled", false),
        preferences.getLong("sync_time", -1)
    )

    /**
     * Setting null removes the stored session id, since SharedPreferences treats a null string
     * that way.
     */
    var sessionId: String?
        get() = preferences.getString("session_id", null)
        set(value) = preferences.edit().putString("session_id", value).apply()

    /**
     * Each entry is one JSONObject followed by a newline, so getLogs gives back one JSON string
     * per entry.
     */
    @Synchronized
    fun addLog(line: JSONObject) = file.appendText("$line\n")

    @Synchronized
    fun getLogs(): List<String> = if (file.exists()) file.readLines() else emptyList()

    /** Deletes the oldest lines, those already uploaded. */
    @Synchronized
    fun deleteLogs(count: Int) = file.writeText(getLogs().drop(count).joinToString("") { "$it\n" })

    @Synchronized
    fun clearLogs() {
        // After the file is deleted, getLogs returns an empty list.
        file.delete()
    }
}
