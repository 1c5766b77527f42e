/*
 * Whether an SDK instance is enabled or disabled; kept per app id.
 */
package state

enum class SdkState {
    ENABLED,
    DISABLED
}
