/*
 * Robolectric tests of remote logging against a stubbed log endpoint, with state read back through
 * the instance's remote log storage. They cover logging turned on by remote config, resuming a
 * debugger session from a saved config, and the debugger view model enabling, extending and
 * disabling a session. Background work is finished with drain before each check.
 */
package app.remotelog

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import app.config.RemoteLoggingConfig
import app.core.FeatureModuleProvider
import app.debugger.DebuggerViewModel
import app.debugger.DebuggerViewModelFactory
import app.debugger.model.DebuggerState
import app.debugger.provider.DebuggerRepositoryFactory
import app.logging.LogConfig
import app.logging.RemoteLogSource
import app.remotelog.model.DebuggerConfig
import app.util.defaultInstance
import app.util.drain
import app.util.getCurrentTimeMillis
import backend.BackendStub
import com.zaldefen.mobile.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class RemoteLogTest {
    private val context = RuntimeEnvironment.getApplication()
    private val backend = BackendStub().apply { answers["/v1/sdk/logs"] = 200 to "" }
    private val instance = backend.defaultInstance()
    /**
     * Read directly to check the saved log config, the stored lines and the session id.
     */
    private val storage = FeatureModuleProvider.getRemoteLogStorage(context, instance)

    @After
    fun stop() = backend.close()

    @Test
    fun remoteConfigLoggingKeepsBothLoggersLinesAndUploadsThemWhenTheAppComesForward() {
        // Logging is turned on in the config first; setupLogger with REMOTE_CONFIG then saves
        // these values with a syncTime of -1.
        instance.updateConfig(instance.initConfig.copy(remoteLoggingConfig = RemoteLoggingConfig(60, true)))
        RemoteLogManager.setupLogger(context, instance, RemoteLogSource.REMOTE_CONFIG)
        instance.drain()
        assertEquals(LogConfig(60, true, -1), storage.getLogConfig())
        instance.logger.log { "instance line" }
        Logger.print { "global line" }
        // Counted rather than just found, so a line from the instance logger must be stored
        // exactly once.
        assertEquals(1, storage.getLogs().count { "instance line" in it })
        assertTrue(storage.getLogs().any { "global line" in it })

        // Launching an activity brings the app forward, which triggers one upload containing both
        // lines and removes them from storage.
        Robolectric.buildActivity(MainActivity::class.java).setup()
        instance.drain()
        val uploaded = backend.bodies("/v1/sdk/logs").single()
        assertTrue("instance line" in uploaded && "global line" in uploaded)
        assertTrue(storage.getLogs().none { "instance line" in it })
    }

    @Test
    fun debuggerSourceResumesOnlyAnUnexpiredConfigAndDisableUploadsClearsAndStops() {
        // A config whose syncTime passed a minute ago must not turn logging back on; one a minute
        // ahead must.
        storage.saveLogConfig(LogConfig(30, true, getCurrentTimeMillis() - 60_000))
        RemoteLogManager.setupLogger(context, instance, RemoteLogSource.SDK_DEBUGGER)
        instance.drain()
        assertFalse(instance.initConfig.remoteLoggingConfig.isEnabled)
        storage.saveLogConfig(LogConfig(30, true, getCurrentTimeMillis() + 60_000))
        RemoteLogManager.setupLogger(context, instance, RemoteLogSource.SDK_DEBUGGER)
        instance.drain()
        assertEquals(RemoteLoggingConfig(30, true), instance.initConfig.remoteLoggingConfig)

        instance.logger.log { "kept line" }
        // disableLogger uploads pending lines before it returns, with no drain, empties storage
        // and turns logging off; a second call only logs that logs are already disabled.
        RemoteLogManager.disableLogger(context, instance)
        assertTrue("kept line" in backend.bodies("/v1/sdk/logs").single())
        assertTrue(storage.getLogs().isEmpty())
        assertFalse(instance.initConfig.remoteLoggingConfig.isEnabled)
        RemoteLogManager.disableLogger(context, instance)
        assertTrue(ShadowLog.getLogs().any { "logs already disabled" in it.msg })
    }

    @Test
    fun debuggerEnablesForTwoHoursMovesTheExpiryAndDisables() {
        val owner = object : ViewModelStoreOwner {
            override val viewModelStore = ViewModelStore()
        }
        // Log level 3 for the new debugger session.
        val factory = DebuggerViewModelFactory(3, instance, context)
        val viewModel = ViewModelProvider(owner, factory)[DebuggerViewModel::class.java]
        instance.drain()
        val config = viewModel.getDebuggerConfigLiveData().value!!
        assertEquals(DebuggerState.ENABLED, viewModel.getDebuggerStateLiveData().value)
        assertTrue(config.isValid && config.logLevel == 3)
        // Two hours is 7 200 000 ms, and the lower bound allows ten seconds to pass before the
        // check.
        assertTrue(config.expiry - getCurrentTimeMillis() in 7_190_000..7_200_000)
        assertEquals("YOUR_MOENGAGE_APP_ID", viewModel.getAppIdLiveData().value)
        assertEquals("YOUR_MOENGAGE_APP_ID", viewModel.getInstanceIdLiveData().value)
        assertTrue(instance.initConfig.remoteLoggingConfig.isEnabled)
        val session = storage.sessionId!!

        // Moving the expiry with level 4 starts a new session and keeps the debugger config's
        // expiry equal to the log config's syncTime.
        viewModel.updateDebuggerExpiry(4)
        instance.drain()
        assertNotEquals(session, storage.sessionId)
        val repository = DebuggerRepositoryFactory.create(context, instance)
        assertEquals(4, repository.getDebuggerConfig().logLevel)
        assertEquals(repository.getDebuggerConfig().expiry, storage.getLogConfig().syncTime)

        // Disabling resets the config to its default, drops the session id and turns off remote
        // logging.
        viewModel.disableDebugger()
        instance.drain()
        assertEquals(DebuggerState.DISABLED, viewModel.getDebuggerStateLiveData().value)
        assertEquals(DebuggerConfig.defaultConfig(), viewModel.getDebuggerConfigLiveData().value)
        assertNull(storage.sessionId)
        assertFalse(instance.initConfig.remoteLoggingConfig.isEnabled)
        // The factory builds only DebuggerViewModel; OtherViewModel exists just for this check.
        assertThrows(UnsupportedOperationException::class.java) { factory.create(OtherViewModel::class.java) }
    }

    class OtherViewModel : ViewModel() {
    }
}
