/*
 * Reads device and app details from the PackageManager and provides one shared daemon thread pool.
 */
package platform

import android.content.Context
import android.content.pm.PackageManager
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/** osType is set on a TV only. */
class DeviceInfo(val os: String, val osType: String?)

class AppInfo(val versionCode: Long, val versionName: String?)

object DeviceInfoProvider {
    fun deviceInfo(context: Context) = DeviceInfo(
        "ANDROID",
        if (context.packageManager.hasSystemFeature(PackageManager.FEATURE_LEANBACK)) "TV" else null
    )

    fun appInfo(context: Context) = context.packageManager.getPackageInfo(context.packageName, 0)
        .let { AppInfo(it.longVersionCode, it.versionName) }
}

object ThreadPool {
    /**
     * A cached pool creates threads as needed and reuses idle ones; daemon threads don't keep the
     * JVM alive.
     */
    private val executor = Executors.newCachedThreadPool { Thread(it).apply { isDaemon = true } }

    fun executor(): ExecutorService = executor
}
