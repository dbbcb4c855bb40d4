// Stand-in for the AWS SDK's Regions and Region.
package com.amazonaws.regions

/**
 * Only AP_NORTHEAST_1 here; the SDK lists every region.
 */
enum class Regions { AP_NORTHEAST_1 }

class Region private constructor(val regions: Regions) {
    companion object {
        @JvmStatic fun getRegion(regions: Regions) = Region(regions)
    }
}
