/*
 * Sends a failure to the configured error handler, the log and the error metrics; with a null
 * Analytics, reportError still logs and records the metric.
 */
package com.segment.analytics.kotlin.core

import analyticscore.Metrics
import logging.logMessage

internal fun reportError(
    analytics: Analytics?,
    error: Throwable,
    message: String,
    metric: String,
    log: String,
    buildTags: (MutableMap<String, String>) -> Unit
) {
    analytics?.configuration?.errorHandler?.invoke(error)
    // For example, message "Upload failed" with error text "timeout" logs "Upload failed:
    // timeout".
    val longMessage = error.message?.let { "$message: $it" } ?: message
    Analytics.logMessage(longMessage)
    Metrics.recordError(
        metric,
        log,
        buildTags
    )
}

internal fun Analytics.Companion.logError(error: Throwable) {
    error.message?.let { logMessage(it) }
}

internal fun Analytics.handleError(error: Throwable) {
    configuration.errorHandler?.invoke(error)
    Analytics.logError(error)
}
