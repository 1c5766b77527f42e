/*
 * A predicate that returns true when a given GeofenceData should be accepted.
 */
package app.geofence

import app.geofence.model.GeofenceData

interface GeofenceFilter {
    fun accept(geofenceData: GeofenceData): Boolean
}
