/*
 * Carries the self-handled campaign payload that an action refers to.
 */
package app.actions

import app.listener.model.DataPayload

class ActionData(val payload: DataPayload)
