package cn.briretix.bridge

import io.flutter.plugin.common.MethodChannel

/**
 * The board module built into the app: besides the board it runs app functions on the Dart side.
 */
class InnerModule : UpimeSDKModule() {

    companion object {
        /** The module in use, when it is the app's inner module. */
        val instance: InnerModule
            get() = FlutterModule.MODULE as InnerModule
    }

    /**
     * Runs a Dart-side function named by params (for example the signing of a query) and answers
     * result with its value.
     */
    fun funProxy(params: MutableMap<String, Any>, result: MethodChannel.Result) {
        // Without a channel nothing is sent and result is never answered.
        upimeChannel?.invokeMethod("funProxy", params, result)
    }
}
