/*
 * Where a nudge sits on screen; a campaign with no position is a plain in-app and is drawn
 * centred.
 */
package app.inappmodel

enum class InAppPosition {
    TOP,
    BOTTOM
}
