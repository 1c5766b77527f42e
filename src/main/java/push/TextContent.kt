/*
 * Data class grouping title, message and summary as CharSequence, with value equality.
 */
package push

data class TextContent(val title: CharSequence, val message: CharSequence, val summary: CharSequence)
