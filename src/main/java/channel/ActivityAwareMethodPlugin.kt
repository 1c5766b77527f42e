package channel

import fn.j_2
import fn.k_2

import ym.c_2

/**
 * Activity callbacks default to no-ops, so implementers override only what they need.
 */
internal interface ActivityAwareMethodPlugin : k_2.c_2, ym.a_2 {
    val channel: k_2

    override fun onDetachedFromActivity() = Unit
    override fun onDetachedFromActivityForConfigChanges() = Unit
    override fun onAttachedToActivity(binding: c_2) = Unit
    override fun onReattachedToActivityForConfigChanges(binding: c_2) = Unit

    /**
     * Every call gets result.c() unless an implementer overrides this.
     */
    override fun onMethodCall(call: j_2, result: k_2.d_2) = result.c()

    /**
     * Registers this plugin as the channel's method call handler.
     */
    fun onPluginAttached() = channel.e(this)

    /**
     * Removes the channel's method call handler.
     */
    fun onPluginDetached() = channel.e(null)
}
