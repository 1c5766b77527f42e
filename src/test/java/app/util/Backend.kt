/*
 * Points the default SDK instance's request authority at a local backend, and flushes the
 * instance's background queue and the main looper so tests can assert on finished work.
 */
package app.util

import android.os.Looper
import app.core.FeatureModuleProvider
import app.core.SdkInstanceManager
import app.core.model.SdkInstance
import backend.BackendStub
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The instance MoodApplication started, pointed at the backend stand-in. */
internal fun BackendStub.defaultInstance(): SdkInstance = SdkInstanceManager.getDefaultInstance()!!.also {
    FeatureModuleProvider.authorityRequestHandler(RuntimeEnvironment.getApplication(), it).authority = authority
}

/** Waits for the instance's queued work, then runs what it posted to the main thread. */
internal fun SdkInstance.drain() {
    // Each round waits for the tasks queued so far, then runs what they posted to the main thread;
    // three rounds cover work passed back and forth.
    repeat(3) {
        taskHandler.submit {}.get()
        shadowOf(Looper.getMainLooper()).idle()
    }
}
