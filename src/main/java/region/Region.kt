package region

/**
 * Region identified by its code.
 */
sealed class Region(val code: String) {
    /**
     * The prefix of the backend's host for this region.
     */
    fun regionPrefix(): String = code

    /**
     * The US region.
     */
    object US : Region("us")

    /**
     * The EU region.
     */
    object EU : Region("eu")

    companion object {
        /**
         * Gets the region matching the given code, ignoring case.
         *
         * @param region The region code.
         * @param fallback The region returned when the code is null, blank or unknown.
         * @return The matching region, or the fallback.
         */
        fun fromCode(region: String?, fallback: Region = US): Region {
            // Null, empty or whitespace-only codes return the fallback without searching.
            if (region.isNullOrBlank()) return fallback
            // The match ignores case: "EU" and "eu" both give EU, and "ap" gives the fallback.
            return listOf(US, EU).firstOrNull {
                it.code.equals(region, ignoreCase = true)
            } ?: fallback
        }
    }
}
