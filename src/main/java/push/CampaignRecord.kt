/*
 * Read-only campaign record whose internal constructor limits creation to this module.
 */
package push

class CampaignRecord internal constructor(
    val id: Long,
    val campaignId: String,
    val expiry: Long,
    val payload: String
)
