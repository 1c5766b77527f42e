/*
 * Holds a template name with card and widget ids; toString prints all three and quotes the name.
 */
package push

internal class TemplateTrackingMeta(
    val templateName: String,
    val cardId: Int,
    val widgetId: Int
) {
    override fun toString(): String {
        return "TemplateTrackingMeta(templateName='$templateName', cardId=$cardId, widgetId=$widgetId)"
    }
}
