package app.listener

import app.listener.model.ClickData

/**
 * Makes one decision per ClickData; true means this filter accepts that click.
 */
interface ClickFilter {

    /**
     * Override this method to implement custom filter.
     * <p>
     * Filter to handle event based on clickData.
     *
     * @param clickData [ClickData]
     * @return boolean
     */
    fun accept(clickData: ClickData): Boolean
}
