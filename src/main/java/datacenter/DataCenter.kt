/*
 * Ties each data center to its Region, US or EU.
 */
package datacenter

import region.Region

enum class DataCenter(val region: Region) {
    DATA_CENTER_1(Region.US),
    DATA_CENTER_2(Region.EU)
}
