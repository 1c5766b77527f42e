/*
 * Keeps one process-wide in-app enabled flag, off until k sets it, reached through c.a().
 */
package com.moengage.inapp.internal

/** Whether the app turned in-app on. */
class a_2 private constructor() {
    @Volatile
    internal var isInAppEnabled = false

    fun k(enabled: Boolean) {
        isInAppEnabled = enabled
    }

    object c {
        private val instance = a_2()

        fun a() = instance
    }
}
