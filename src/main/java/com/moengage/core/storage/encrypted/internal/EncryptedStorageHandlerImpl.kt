/*
 * Gives each SDK instance a SharedPreferences whose values are encrypted with that instance's AES
 * key. EncryptedPreferences wraps a private file in which keys stay in plain text and each value
 * is stored as the encryption of its string form. Every typed getter decrypts that string and
 * parses it back. Writes go through the inner Editor, which encrypts each value before handing it
 * to the wrapped editor.
 */
package com.moengage.core.storage.encrypted.internal

import android.content.Context
import android.content.SharedPreferences
import app.model.InstanceMeta
import app.model.ModuleInfo
import app.util.sdkVersion
import com.moengage.core.internal.storage.encrypted.EncryptedStorageHandler
import encryption.EncryptionAlgorithm
import org.json.JSONArray
import security.Encryptor
import security.dataKey

/** Loaded by name: SharedPreferences whose values are stored AES-encrypted with the instance's key. */
class EncryptedStorageHandlerImpl : EncryptedStorageHandler {
    /**
     * For instance id "abc" the file is "encrypted_abc". The key comes from dataKey, which creates
     * and stores it on first use, so an instance always reads with the key it wrote with.
     */
    override fun getEncryptedSharedPreference(context: Context, instanceMeta: InstanceMeta): SharedPreferences =
        EncryptedPreferences(
            context.getSharedPreferences("encrypted_${instanceMeta.instanceId}", Context.MODE_PRIVATE),
            dataKey(context, instanceMeta)
        )

    override fun getModuleInfo() = listOf(ModuleInfo("encrypted-storage", sdkVersion().toString()))
}

private class EncryptedPreferences(private val preferences: SharedPreferences, private val key: ByteArray) : SharedPreferences {
    /**
     * A missing key gives null, so each getter falls back to its default. A stored value that
     * doesn't decrypt with this key throws from Encryptor.decrypt.
     */
    private fun read(name: String?) = preferences.getString(name, null)?.let { Encryptor.decrypt(key, it) }

    /**
     * Every value comes back as its decrypted string, whatever type was put.
     */
    override fun getAll(): Map<String, *> = preferences.all.keys.associateWith(::read)
    override fun getString(name: String?, defValue: String?) = read(name) ?: defValue
    /**
     * A set is stored as a JSON array string: {"a","b"} is written as ["a","b"] and read back into
     * a new mutable set.
     */
    override fun getStringSet(name: String?, defValues: Set<String>?) =
        read(name)?.let { JSONArray(it) }?.let { array -> (0 until array.length()).mapTo(mutableSetOf(), array::getString) } ?: defValues
    /**
     * A stored string that isn't an integer throws NumberFormatException instead of returning
     * defValue; the long and float getters behave the same way.
     */
    override fun getInt(name: String?, defValue: Int) = read(name)?.toInt() ?: defValue
    override fun getLong(name: String?, defValue: Long) = read(name)?.toLong() ?: defValue
    override fun getFloat(name: String?, defValue: Float) = read(name)?.toFloat() ?: defValue
    /**
     * True only for "true" in any letter case; any other stored string reads as false.
     */
    override fun getBoolean(name: String?, defValue: Boolean) = read(name)?.toBoolean() ?: defValue
    /**
     * Checks the raw file, which needs no decryption because keys aren't encrypted.
     */
    override fun contains(name: String?) = preferences.contains(name)
    override fun edit(): SharedPreferences.Editor = Editor(preferences.edit())
    override fun registerOnSharedPreferenceChangeListener(listener: SharedPreferences.OnSharedPreferenceChangeListener?) =
        preferences.registerOnSharedPreferenceChangeListener(listener)
    override fun unregisterOnSharedPreferenceChangeListener(listener: SharedPreferences.OnSharedPreferenceChangeListener?) =
        preferences.unregisterOnSharedPreferenceChangeListener(listener)

    inner class Editor(private val editor: SharedPreferences.Editor) : SharedPreferences.Editor {
        private fun put(name: String?, value: Any?) = apply {
            // Null removes the entry; any other value is stored as its toString, so 7 becomes "7"
            // before encryption and getInt parses it back.
            if (value == null) editor.remove(name) else editor.putString(name, Encryptor.encrypt(EncryptionAlgorithm.AES, key, value.toString()))
        }

        override fun putString(name: String?, value: String?) = put(name, value)
        override fun putStringSet(name: String?, values: Set<String>?) = put(name, values?.let(::JSONArray))
        override fun putInt(name: String?, value: Int) = put(name, value)
        override fun putLong(name: String?, value: Long) = put(name, value)
        override fun putFloat(name: String?, value: Float) = put(name, value)
        override fun putBoolean(name: String?, value: Boolean) = put(name, value)
        override fun remove(name: String?) = apply { editor.remove(name) }
        override fun clear() = apply { editor.clear() }
        override fun commit() = editor.commit()
        override fun apply() = editor.apply()
    }
}
