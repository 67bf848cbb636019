/*
 * Hosts a Flutter engine kept in FlutterEngineCache and a "upimeMethod" MethodChannel, and routes
 * calls both ways between native code and Dart. init must run first: it stores the application
 * context, sets up disk logging, caches an engine under ENGINE_NAME, creates the ServiceManager
 * and opens the channel on that engine's DartExecutor. Calls from Dart arrive at
 * onFlutterMethodCall, which answers getSignQuery itself and hands the rest to ServiceManager and
 * MessageCenter. Native calls go out over the channel, and player and save calls are dropped until
 * onReady sets flutterReady; release and resetEngine tear the state down.
 */
package cn.briretix.bridge

import android.content.Context
import android.util.Log

import cn.briretix.Globals
import cn.briretix.bridge.msg.Message
import cn.briretix.bridge.msg.MessageCenter
import cn.briretix.bridge.msg.MessageResult
import cn.briretix.server.ServiceCallback
import cn.briretix.server.ServiceManager
import cn.briretix.server.req.Request
import cn.briretix.upime.SDKDiskLogAdapter
import cn.briretix.upime.SignCallback

import io.flutter.embedding.android.RenderMode
import io.flutter.embedding.android.TransparencyMode
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.FlutterEngineCache
import io.flutter.embedding.engine.dart.DartExecutor
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

import java.io.File

import org.apache.log4j.Logger

abstract class FlutterModule {

    companion object {
        /**
         * Probes BuildConfig classes in a fixed order and returns the first that loads: the first
         * and third map to InnerModule, the second to UpimeSDKModule; if none loads, the
         * IllegalStateException fails the first access to MODULE.
         */
        private fun findModule(): FlutterModule {
            try {
                Class.forName("cn.briretix.yxtinflutter.BuildConfig")
                return InnerModule()
            } catch (e: ClassNotFoundException) {
            }
            try {
                Class.forName("cn.briretix.upime_sdk_module.BuildConfig")
                return UpimeSDKModule()
            } catch (e: ClassNotFoundException) {
            }
            try {
                Class.forName("cn.briretix.inner_module.BuildConfig")
                return InnerModule()
            } catch (e: ClassNotFoundException) {
            }
            throw IllegalStateException("No flutter module found")
        }

        /**
         * Evaluated once when the companion is first used, so the chosen subclass is fixed for the
         * process.
         */
        val MODULE = findModule()

        /**
         * Shared cache key, so init, buildUI, getDartExecutor and release all act on the same
         * engine.
         */
        const val ENGINE_NAME = "recorder_engine"
    }

    private var serviceManager: ServiceManager? = null

    /**
     * Set by init; when true, a non-forced release keeps the engine, channel and ServiceManager.
     */
    private var cacheMode: Boolean = false

    protected var logDir: File? = null

    protected val logger: Logger = Logger.getLogger(javaClass)

    fun send(message: Message, result: MessageResult) {
        // The MessageResult is cast to MethodChannel.Result, so it must implement that interface
        // or the cast throws; with no channel (before init or after release) nothing is sent.
        upimeChannel?.invokeMethod(message.method, message.params, result as MethodChannel.Result?)
    }

    protected lateinit var context: Context

    protected var setupParams: MutableMap<String, Any>? = null

    protected var initialized = false

    /**
     * Holds results registered by sendRequest until they are removed or release clears the set.
     */
    private val timeoutRequestResultSet = HashSet<TimeoutRequestResult>()

    protected var upimeChannel: MethodChannel? = null

    open fun init(context: Context, cacheEngine: Boolean = false) {
        // Later calls are ignored until release resets initialized, so the first context and cache
        // flag stay in force.
        if (initialized) {
            return
        }
        this.context = context.applicationContext
        initLogger(getSDKLogDir())
        this.cacheMode = cacheEngine
        // An engine already cached, for example one kept by a non-forced release, is reused rather
        // than replaced.
        if (!FlutterEngineCache.getInstance().contains(ENGINE_NAME)) {
            FlutterEngineCache.getInstance().put(ENGINE_NAME, FlutterEngine(context))
        }
        serviceManager = ServiceManager()

        val messenger = this.getDartExecutor()
        // The !! throws if no engine is cached, which the put above normally prevents.
        this.upimeChannel = MethodChannel(messenger!!, "upimeMethod")

        initialized = true

        Log.d("BriretixLCSDK", "Initialized with cache mode? $cacheMode")
    }

    open fun getSDKLogDir(): File? {
        return context.getExternalFilesDir("upimelogs")
    }

    open fun initLogger(logDir: File?) {
        //如果保存路径是空，则不初始化文件写入的日志记录器
        logDir?.run {
            if (!this.exists()) {
                this.mkdirs()
            }
            // Keeps the created directory so subclasses can read it through logDir.
            this@FlutterModule.logDir = this
            com.orhanobut.logger.Logger.addLogAdapter(SDKDiskLogAdapter(logDir.absolutePath))
        }
    }

    /**
     * The base version only copies the watermark into params, overwriting any existing waterMark
     * key; it sends nothing over the channel.
     */
    open fun startUpime(params: MutableMap<String, Any>) {
        Globals.parameter?.run {
            waterMark?.let {
                params["waterMark"] = it
            }
        }
    }

    open fun startLessonPlayer(params: MutableMap<String, Any>) {
        // Before onReady the call is dropped, not queued.
        if (!flutterReady) {
            return
        }
        //把水印文案放在播放器参数里
        Globals.parameter?.run {
            waterMark?.let {
                params["waterMark"] = it
            }
        }
        upimeChannel?.invokeMethod("player", params)
    }

    open fun uploadLesson(params: MutableMap<String, Any>, result: MethodChannel.Result) {
        // When Flutter is not ready, result is never completed, so the caller gets no reply.
        if (!flutterReady) {
            return
        }
        upimeChannel?.invokeMethod("save", params, result)
    }

    open fun clearUpime(result: MethodChannel.Result?) {
        Log.d("BriretixLCSDK", "clearUpime. Released ServiceManager")
    }

    open fun resetEngine() {
        // A forced release destroys the engine even in cache mode and clears initialized, so init
        // rebuilds everything with the stored context and cache flag.
        release(true)
        init(context, cacheMode)
        Log.w("BriretixLCSDK", "Flutter engine was reset")
    }

    protected var flutterReady = false
    open fun onReady() {
        flutterReady = true

        // Parameters saved before Flutter was ready are applied once, then cleared so a later
        // onReady does not start again.
        setupParams?.run {
            startUpime(this)
            setupParams = null
        }
    }

    open fun buildUI(): BriretixFragment {
        // Cast support picks texture rendering, otherwise surface; the engine is not destroyed
        // with the fragment, so release controls its lifetime.
        val isSupportCast = Globals.supportCast()

        val builder = BriretixFragment.withCachedEngine(ENGINE_NAME)
            .renderMode(if (isSupportCast) RenderMode.texture else RenderMode.surface)
            .transparencyMode(TransparencyMode.opaque)
            .destroyEngineWithFragment(false)
        return builder.build<BriretixFragment>()
    }

    open fun addCommandHandler(cb: ServiceCallback) {
        serviceManager?.addCallback(cb)
    }

    open fun removeCommandHandler(cb: ServiceCallback) {
        serviceManager?.removeCallback(cb)
    }

    open fun getDartExecutor(): DartExecutor? {
        return FlutterEngineCache.getInstance().get(ENGINE_NAME)?.dartExecutor
    }

    /**
     * Returns true only for getSignQuery; its result is completed later from the SignCallback, and
     * the arguments must be a map or the cast throws.
     */
    private fun handleSpecialMethod(call: MethodCall, result: MethodChannel.Result): Boolean {
        val method = call.method
        when (method) {
            "getSignQuery" -> {
                if (Globals.resourceProvider == null) {
                    result.success(null)
                    return true
                }
                Globals.resourceProvider?.signQuery(call.arguments as MutableMap<String, Any>,
                    object : SignCallback {
                        override fun onSignCompleted(s: String?) {
                            logger.debug("getSignQuery callback $s")
                            result.success(s)
                        }
                    }
                )
                return true
            }
            else -> {}
        }
        return false
    }

    open fun onFlutterMethodCall(call: MethodCall, result: MethodChannel.Result) {
        Log.d("flutter", "PCMD NATIVE REV <-: Method:${call.method}. Args:${call.arguments}")
        // getSignQuery is answered through the resource provider, or with null when none is set;
        // every other method also goes to MessageCenter, which receives the result.
        if (!handleSpecialMethod(call, result)) {
            // Only map arguments reach ServiceManager, with the "message" entry as the list (null
            // if absent); a non-list value there throws.
            if (call.arguments is Map<*, *>) {
                val list = (call.arguments as Map<*, *>)["message"] as List<*>?
                serviceManager?.handle(call.method, list)
            }
            MessageCenter.process(call.method, call.arguments, result)
        }
    }

    fun release(force: Boolean = false) {
        // Pending timeout results are dropped even when the engine is kept.
        timeoutRequestResultSet.clear()
        // With cacheMode true and force false, the engine, channel, flutterReady and
        // ServiceManager all survive and init stays skipped.
        if (force || !cacheMode) {
            FlutterEngineCache.getInstance()[ENGINE_NAME]?.destroy()
            FlutterEngineCache.getInstance().remove(ENGINE_NAME)
            upimeChannel = null
            flutterReady = false
            serviceManager?.release()
            serviceManager = null
            initialized = false
            Log.d("BriretixLCSDK", "Flutter engine is released")
        }
    }

    open fun sendRequest(request: Request, result: MethodChannel.Result?) {
        // Only TimeoutRequestResult is tracked and its timer started before the call; other
        // results pass straight through.
        if (result is TimeoutRequestResult) {
            addFlutterResult(result)
            result.startTiming()
        }
        upimeChannel?.invokeMethod(request.method.name, request.parameter, result)
    }

    fun addFlutterResult(timeoutRequestResult: TimeoutRequestResult) {
        timeoutRequestResultSet.add(timeoutRequestResult)
    }

    /**
     * Counterpart to addFlutterResult; removing an absent result changes nothing.
     */
    fun removeFlutterResult(timeoutRequestResult: TimeoutRequestResult) {
        timeoutRequestResultSet.remove(timeoutRequestResult)
    }
}
