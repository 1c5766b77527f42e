// Stand-in for Flutter's method call and channel under their minified names. send() is the Dart side's part.
package fn

class j_2(val a: String, val b: Any?)

class k_2(val name: String) {
    private var handler: c_2? = null

    fun e(handler: c_2?) {
        this.handler = handler
    }

    fun send(call: j_2, result: d_2) = handler?.onMethodCall(call, result) ?: result.c()

    interface c_2 {
        fun onMethodCall(call: j_2, result: d_2)
    }

    /** a: success, b: error, c: not implemented. */
    interface d_2 {
        fun a(value: Any?)
        fun b(code: String, message: String?, details: Any?)
        fun c()
    }
}
