/*
 * Two exceptions that carry a message, for the disabled case and the sync-failed case.
 */
package app.core.exception

class DisabledException(message: String) : Exception(message)

class SyncFailedException(message: String) : Exception(message)
