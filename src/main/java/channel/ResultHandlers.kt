/*
 * Helpers for j_2 calls: they convert the call's b, run the handler and pass its value to
 * result.a; any exception thrown (conversion and reply included) goes to result.b with the call's
 * a and message.
 */
package channel

import fn.j_2
import fn.k_2

// A handler returning Unit is reported to the caller as true
internal fun <Arguments, Result> j_2.runAndReply(
    result: k_2.d_2,
    transformer: (Any?) -> Arguments,
    handler: (Arguments) -> Result
) = kotlin.runCatching { handler(transformer(b)).let { if (it is Unit) true else it }.run(result::a) }.onFailure { error ->
    result.b(a, error.localizedMessage, error)
}

/**
 * Arguments that are not a Map, null included, become an empty map.
 */
internal fun <Result> j_2.runMapHandler(
    result: k_2.d_2,
    handler: (Map<String, Any?>) -> Result
) = runAndReply(result, { it as? Map<String, Any?> ?: emptyMap() }, handler)

/**
 * The call's arguments are discarded; the handler takes none.
 */
internal fun <Result> j_2.runHandler(
    result: k_2.d_2,
    handler: () -> Result
) = runAndReply(result, {}) { handler() }
