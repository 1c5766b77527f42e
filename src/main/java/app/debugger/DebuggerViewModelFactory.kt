/*
 * Builds DebuggerViewModel for a ViewModelProvider from the default log level, the SDK instance
 * and a repository made from the application context. Any other requested class, and any failure
 * thrown while building, goes to the base Factory.create. A failure is logged at level 1 before
 * that fallback.
 */
package app.debugger

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.debugger.provider.DebuggerRepositoryFactory
import app.core.model.SdkInstance

internal class DebuggerViewModelFactory(
    private val defaultLogLevel: Int,
    private val sdkInstance: SdkInstance,
    private val context: Context
) : ViewModelProvider.Factory {
    private val tag = "SDKDebugger_1.2.0_DebuggerViewModelFactory"

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        try {
            // isAssignableFrom is true for DebuggerViewModel itself or any of its supertypes, such
            // as ViewModel.
            if (modelClass.isAssignableFrom(DebuggerViewModel::class.java)) {
                @Suppress("UNCHECKED_CAST")
                return DebuggerViewModel(
                    defaultLogLevel,
                    sdkInstance,
                    DebuggerRepositoryFactory.create(
                        context.applicationContext,
                        sdkInstance
                    )
                ) as T
            }
        } catch (e: Throwable) {
            sdkInstance.logger.log(1, e) { "$tag create(): " }
        }

        return super.create(modelClass)
    }
}
