/*
 * Contract for a handler that returns an instance's encrypted SharedPreferences and reports the
 * modules it provides as ModuleInfo entries.
 */
package com.moengage.core.internal.storage.encrypted

import android.content.Context
import android.content.SharedPreferences
import app.model.InstanceMeta
import app.model.ModuleInfo

interface EncryptedStorageHandler {
    fun getEncryptedSharedPreference(context: Context, instanceMeta: InstanceMeta): SharedPreferences

    fun getModuleInfo(): List<ModuleInfo>
}
