/*
 * Plain holders: an integration's type and version, and an empty notification payload.
 */
package model

class IntegrationMeta(val type: String, val version: String)

class NotificationPayload
