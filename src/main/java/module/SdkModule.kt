/*
 * Contract for a module with a name, typed configuration and initialize hook.
 */
package module

interface SdkModule<out Config : ModuleConfig> {
    fun initialize()
    val moduleName: String
    val moduleConfig: Config
}
