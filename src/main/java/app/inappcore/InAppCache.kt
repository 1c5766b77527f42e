/*
 * Holds per-instance in-app state that the task thread and the main thread both touch: listeners,
 * the self-handled data listener, the active contexts and the fetched campaigns. Volatile fields
 * and a copy-on-write list let both threads read them without locks.
 */
package app.inappcore

import app.inappmodel.InAppPosition
import app.listener.ClickFilter
import app.listener.DataListener
import app.listener.InAppListener
import java.util.concurrent.CopyOnWriteArrayList

/** A campaign from the backend; a nudge has a position. */
class InAppCampaign(
    val id: String,
    val position: InAppPosition?,
    val isSelfHandled: Boolean,
    val contexts: Set<String>,
    val payload: String
)

class InAppCache {
    val inAppListeners = CopyOnWriteArrayList<InAppListener>()

    @Volatile
    var selfHandledDataListener: DataListener? = null
        private set

    @Volatile
    var contexts: Set<String> = emptySet()

    /**
     * Null means not fetched yet; the controller fetches whenever it finds null and stores only a
     * successful result.
     */
    @Volatile
    var campaigns: List<InAppCampaign>? = null

    fun setSelfHandledListener(listener: DataListener?) {
        selfHandledDataListener = listener
    }

    /** Removes that same object from the in-app listeners; null removes nothing. */
    fun removeInAppListener(clickFilter: ClickFilter?) {
        inAppListeners.removeAll { clickFilter != null && it === clickFilter }
    }
}
