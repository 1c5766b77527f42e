package app.listener

import app.listener.model.CampaignsData

/**
 * Use this interface to get callbacks for execution of Campaigns.
 *
 */
interface CampaignsListener {
    /**
     * Receives the campaigns together as one CampaignsData value, not one call per campaign.
     */
    fun onCampaigns(campaigns: CampaignsData?)
}
