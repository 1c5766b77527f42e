/*
 * Opens a platform channel named "android_app_retain" so the Dart side can move the app's task to
 * the background without finishing the activity.
 */
package com.zaldefen.mobile

import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodChannel

class MainActivity : FlutterActivity() {
  override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
    super.configureFlutterEngine(flutterEngine)

    // Any other method name gets a notImplemented reply.
    MethodChannel(flutterEngine.dartExecutor.binaryMessenger, "android_app_retain").setMethodCallHandler { call, result ->
      when (call.method) {
        "sendToBackground" -> { moveTaskToBack(true); result.success(null) }
        else -> result.notImplemented()
      }
    }
  }
}
