package app.listener

import app.listener.model.DataPayload

/**
 * Use this interface to get the data sent by a campaign execution.
 */
interface DataListener {
    /**
     * This method invoked when payload executed.
     *
     * @param data payload of the executed campaign
     */
    fun onData(data: DataPayload?)
}
