package app.storage

import android.content.Context
import android.content.SharedPreferences
import app.model.InstanceMeta
import app.model.ModuleInfo
import app.remotelog.Logger
import com.moengage.core.internal.storage.encrypted.EncryptedStorageHandler

/**
 * [EncryptedStorageManager] is a manager class for providing access to the encrypted shared preferences
 */
internal object EncryptedStorageManager {

    /**
     * Stays null when the class cannot be loaded; the accessors then return null or an empty list.
     */
    private var handler: EncryptedStorageHandler? = null

    init {
        loadHandler()
    }

    // The implementation is looked up by name, the encrypted storage module may be absent
    private fun loadHandler() {
        try {
            val className = "com.moengage.core.storage.encrypted.internal.EncryptedStorageHandlerImpl"
            // Needs a public no-argument constructor. A missing class, a failed construction or a
            // failed cast all end in the catch below.
            handler =
                Class.forName(className).newInstance() as EncryptedStorageHandler
        } catch (e: Throwable) {
            Logger.print(
                priority = 3,
                message = { "Core_EncryptedStorageManager loadHandler() : Encrypted Storage module not found." })
        }
    }

    fun getEncryptedPreferences(
        context: Context,
        instanceMeta: InstanceMeta
    ): SharedPreferences? {
        // Null when the encrypted storage module is unavailable.
        return handler?.getEncryptedSharedPreference(context, instanceMeta)
    }

    fun getModuleInfo(): List<ModuleInfo> {
        return handler?.getModuleInfo() ?: emptyList()
    }
}
