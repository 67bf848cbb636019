package cn.briretix.bridge

import android.content.Context

import io.flutter.embedding.engine.dart.DartExecutor
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

/**
 * The board module: it runs the Dart side of the engine, takes the board's calls on the
 * "upimeMethod" channel, and starts the board once the board reports "onReady".
 */
open class UpimeSDKModule : FlutterModule() {

    override fun init(context: Context, cacheEngine: Boolean) {
        super.init(context, cacheEngine)
        getDartExecutor()?.run {
            // An engine already running Dart, such as a cached one, is not started again.
            if (!isExecutingDart) {
                executeDartEntrypoint(DartExecutor.DartEntrypoint.createDefault())
            }
        }
        upimeChannel?.setMethodCallHandler { call, result -> onFlutterMethodCall(call, result) }
    }

    /**
     * Before the board is ready the params are kept and sent by onReady.
     */
    override fun startUpime(params: MutableMap<String, Any>) {
        // super runs even before the board is ready; only the channel call waits.
        super.startUpime(params)
        if (!flutterReady) {
            // A later call before onReady replaces the kept params; only the last ones are sent.
            setupParams = params
            return
        }
        upimeChannel?.invokeMethod("upime", params)
    }

    override fun onFlutterMethodCall(call: MethodCall, result: MethodChannel.Result) {
        // onReady is answered here and never passed on to super.
        if (call.method == "onReady") {
            logger.debug("Flutter is ready")
            onReady()
            result.success(null)
            return
        }
        super.onFlutterMethodCall(call, result)
    }
}
