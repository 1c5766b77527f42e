/*
 * Builds a new DebuggerRepository on every call; unlike the module provider, it keeps nothing.
 */
package app.debugger.provider

import android.content.Context
import app.core.model.SdkInstance
import app.debugger.repository.DebuggerRepository

object DebuggerRepositoryFactory {
    fun create(context: Context, sdkInstance: SdkInstance) = DebuggerRepository(context, sdkInstance)
}
