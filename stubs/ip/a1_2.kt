// Stand-in for Kotlin reflection's source element, under its minified name.
package ip

/**
 * Empty here, unlike the library's source element, which names its containing file.
 */
class a1_2
