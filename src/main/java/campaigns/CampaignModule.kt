/*
 * The two campaign modules, PelroTro and in-app.
 */
package campaigns

enum class CampaignModule {
    PELROTRO,
    IN_APP
}
