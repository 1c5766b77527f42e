/*
 * An instance's identity, and a module's name and version.
 */
package app.model

data class InstanceMeta(val instanceId: String, val isDefaultInstance: Boolean)

data class ModuleInfo(val name: String, val version: String)
