package app.listener

import app.listener.model.InAppData

/**
 * Use this interface to get the lifecycle callbacks related to the in-app given by the SDK.
 */
interface InAppListener {

    /**
     * Called when a in-app is shown on the screen.
     * @param inAppData In-App data
     **/
    fun onShown(inAppData: InAppData)

    /**
     * Called when the in-app is clicked.
     * @param inAppData In-App data
     */
    fun onClicked(inAppData: InAppData)
}
