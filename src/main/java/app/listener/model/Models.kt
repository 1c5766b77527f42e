/*
 * Plain values handed to listeners: a campaign id with its payload text, lists of these, and a
 * clicked campaign id.
 */
package app.listener.model

data class DataPayload(val campaignId: String, val payload: String)

data class CampaignsData(val campaigns: List<DataPayload>)

data class InAppData(val campaignId: String, val payload: String)

data class ClickData(val campaignId: String)
