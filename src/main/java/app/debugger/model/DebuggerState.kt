/*
 * The three states the debugger can report.
 */
package app.debugger.model

enum class DebuggerState {
    LOADING,
    ENABLED,
    DISABLED
}
