/*
 * A geofence model that holds no state.
 */
package app.geofence.model

class GeofenceData
