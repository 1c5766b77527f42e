/*
 * Tests campaign storage: the repository's sync request against a local backend and when it
 * refuses to sync, the DAO's row conversion with encrypted columns read back through a
 * MatrixCursor, and the encrypted preferences file. The sync test relies on call order, because
 * each fetch sees the sync time that the fetch before it saved or cleared.
 */
package campaign.storage

import android.content.Context
import android.database.MatrixCursor
import app.core.exception.DisabledException
import app.core.exception.SyncFailedException
import app.core.model.ModuleStatus
import app.core.model.RemoteConfig
import app.core.model.SdkInstance
import app.pelrotro.repository.CampaignRepositoryProvider
import app.storage.EncryptedStorageManager
import app.util.defaultInstance
import app.util.getCurrentTimeMillis
import backend.BackendStub
import campaigns.CampaignModule
import entity.CampaignEntity
import entity.PrimaryEventData
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CampaignStorageTest {
    private val context = RuntimeEnvironment.getApplication()
    private val backend = BackendStub()
    private val instance = backend.defaultInstance()

    @After
    fun stop() = backend.close()

    @Test
    fun fetchSendsTheRequestKeepsTheSyncTimeAndFailsWhenNotDueOrRefused() {
        val repository = CampaignRepositoryProvider.getRepositoryForInstance(context, instance)
        backend.answers["/v1/pelrotro/sync"] = 200 to "{\"campaigns\":[1]}"
        val before = getCurrentTimeMillis()
        assertEquals("{\"campaigns\":[1]}", repository.fetchCampaignData(true).payload.toString())
        val sent = JSONObject(backend.bodies("/v1/pelrotro/sync").single())
        // A first sync sends a last sync time of 0, the app-open flag it was given, and a
        // sync_param of all.
        assertEquals("0 true all", "${sent.getLong("last_sync_time")} ${sent.getBoolean("from_app_open")} ${sent.getString("sync_param")}")
        assertEquals("YOUR_MOENGAGE_APP_ID", sent.getJSONObject("query_params").getString("app_id"))
        // The sync time is saved during the fetch, so it is at least the time read just before it.
        assertTrue(repository.getLastSyncTime() >= before)

        // Right after a successful sync, a fetch that is not from app open is refused without a
        // request, as the count of 2 below shows.
        assertThrows(DisabledException::class.java) { repository.fetchCampaignData(false) }
        // Clearing the sync data resets the sync time, so the next fetch is sent.
        repository.clearSyncData()
        backend.answers["/v1/pelrotro/sync"] = 500 to ""
        assertThrows(SyncFailedException::class.java) { repository.fetchCampaignData(false) }
        // A failed sync leaves the sync time at 0.
        assertEquals(0L, repository.getLastSyncTime())
        assertEquals(2, backend.received.size)

        // With the module switched off in remote config, even an app-open fetch is refused before
        // any request, so the count stays at 2.
        val moduleOff = SdkInstance(instance.instanceMeta, instance.initConfig, RemoteConfig(moduleStatus = ModuleStatus(isPelroTroEnabled = false)))
        assertThrows(DisabledException::class.java) {
            CampaignRepositoryProvider.getRepositoryForInstance(context, moduleOff).fetchCampaignData(true)
        }
        assertEquals(2, backend.received.size)
    }

    @Test
    fun campaignRowReadsBackWithEncryptedColumns() {
        val dao = CampaignDao(context, instance)
        val entity = CampaignEntity("c1", CampaignModule.PELROTRO, JSONObject().put("event", "open"), 1, 2, 3, 4, PrimaryEventData("open", 5))
        val values = dao.toContentValues(entity)
        // The trigger path and last primary event columns are stored encrypted, so the plain word
        // open is absent from both.
        assertFalse("open" in values.getAsString("trigger_campaign_path") || "open" in values.getAsString("last_primary_event"))
        // Columns follow the listed order after _id; a key missing from the list would get index
        // -1 and sort first.
        val columns = arrayOf("_id") + values.keySet().sortedBy { listOf("campaign_id", "module", "trigger_campaign_path",
            "primary_event_time", "campaign_expiry_time", "time_for_secondary_event", "job_id", "last_primary_event").indexOf(it) }
        val cursor = MatrixCursor(columns).apply {
            // Two rows, with ids 7 and 8, hold the same values.
            addRow(listOf(7) + columns.drop(1).map(values::get))
            addRow(listOf(8) + columns.drop(1).map(values::get))
        }
        val read = dao.readCampaigns(cursor)
        // JSONObject has no value equality, so triggerCampaign is copied over for the list
        // comparison and is checked by its text instead.
        assertEquals(listOf(entity, entity), read.map { it.copy(triggerCampaign = entity.triggerCampaign) })
        assertEquals(entity.triggerCampaign.toString(), read[0].triggerCampaign.toString())
        // readIds still finds both rows after readCampaigns has walked the same cursor, so readIds
        // starts again from the first row.
        assertEquals(listOf(7, 8), dao.readIds(cursor))
        assertEquals(emptyList<Int>(), dao.readIds(MatrixCursor(columns)))
        // A null cursor gives an empty list, not an error.
        assertEquals(emptyList<CampaignEntity>(), dao.readCampaigns(null))
    }

    @Test
    fun encryptedPreferencesReadBackAndKeepValuesEncrypted() {
        val preferences = EncryptedStorageManager.getEncryptedPreferences(context, instance.instanceMeta)!!
        preferences.edit().putString("token", "secret").putInt("count", 3).commit()
        assertEquals("secret", preferences.getString("token", null))
        assertEquals(3, preferences.getInt("count", 0))
        // The values live in a preferences file named encrypted_ plus the app id, which holds only
        // cipher text.
        val stored = context.getSharedPreferences("encrypted_YOUR_MOENGAGE_APP_ID", Context.MODE_PRIVATE)
        assertFalse(stored.getString("token", null)!!.contains("secret"))
        assertEquals("encrypted-storage", EncryptedStorageManager.getModuleInfo().single().name)
    }
}
