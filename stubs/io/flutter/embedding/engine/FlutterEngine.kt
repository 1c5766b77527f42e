// Stand-in for the Flutter engine: no Dart runs; its messenger routes calls sent on a channel.
package io.flutter.embedding.engine

import io.flutter.plugin.common.BinaryMessenger

/**
 * Unlike Flutter's engine, it takes no Context.
 */
class FlutterEngine {
    val dartExecutor = DartExecutor()

    class DartExecutor {
        val binaryMessenger = BinaryMessenger()
    }
}
