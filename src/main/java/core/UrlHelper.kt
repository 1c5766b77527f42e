/*
 * Builds a host authority from a base URL and a region prefix.
 */
package core

object UrlHelper {
    /**
     * A blank prefix such as " " returns baseUrl unchanged; prefix "r" with base "b" gives "r.b".
     */
    fun buildAuthority(baseUrl: String, regionPrefix: String) =
        if (regionPrefix.isBlank()) baseUrl else "$regionPrefix.$baseUrl"
}
