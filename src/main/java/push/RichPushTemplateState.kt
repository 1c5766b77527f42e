/*
 * Template flags: by default there is no custom collapsed or expanded template and backup
 * re-rendering is on.
 */
package push

data class RichPushTemplateState(
    val hasCustomCollapsedTemplate: Boolean = false,
    val hasCustomExpandedTemplate: Boolean = false,
    val shouldReRenderBackupTemplate: Boolean = true
)
