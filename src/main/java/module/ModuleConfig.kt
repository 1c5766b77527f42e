/*
 * An empty configuration type, declared open so that other classes can extend it.
 */
package module

open class ModuleConfig
