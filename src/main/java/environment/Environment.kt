/*
 * Lists the in-app environments; DEFAULT is the only one and InAppConfig's usual value.
 */
package environment

enum class Environment {
    DEFAULT
}
