/*
 * Globals keeps process-wide state for the live class SDK: session credentials, listeners,
 * providers and a LiveClassConfig. Assigning query passes the value to config.parseQuery before
 * storing it, and most role, timing and mode accessors read that config, so they reflect the last
 * query until resetMeetingConfig swaps in a fresh config. liveClassFeatures is a bitmask read by
 * the support functions. runOnUiThread sends work to the main thread, and saveToFile is a separate
 * stream-to-file helper.
 */
package cn.briretix

import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper

import cn.briretix.bridge.EnvFactory
import cn.briretix.bridge.IEnvFactory
import cn.briretix.data.LiveClassConfig
import cn.briretix.data.User
import cn.briretix.upime.ClassConfig
import cn.briretix.upime.ILessonProvider
import cn.briretix.upime.ILiveClassListener
import cn.briretix.upime.IMiniLessonListener
import cn.briretix.upime.IResourceProvider
import cn.briretix.upime.MiniLessonConfig
import cn.briretix.upime.UpimeBoard
import cn.briretix.upime.UpimeConfig
import cn.briretix.upime.UpimeParameter

import com.google.gson.Gson
import com.briretix.plasoliveclassandroidsdk.util.CommUtil

import java.io.File
import java.io.InputStream
import java.lang.ref.WeakReference
import java.util.LinkedHashMap

object Globals {

    const val TAG = "BriretixLCSDK"
    const val DEBUG = false

    val GSON = Gson()
    var host = "https://www.briretix.cn"
    var query = ""
        set(value) {
            // Parsing runs before the field is assigned, so if parseQuery throws, query keeps its
            // previous value.
            config.parseQuery(value)
            field = value
        }

    var context: Context? = null
    var murl: String? = null
    var token: String? = null
    var users: List<User>? = null
    var appId: String? = null
    var inviteCode: String? = null

    var upimeConfig: UpimeConfig? = null
    var parameter: UpimeParameter? = null
    /**
     * Held weakly so the board can still be garbage collected; get() may return null.
     */
    var currentUpimeBoard : WeakReference<UpimeBoard>? = null
    var handler: Handler? = null

    var liveClassListener: ILiveClassListener? = null

    /**
     * resetMeetingConfig replaces this whole object, so a saved reference to the old config stops
     * tracking Globals.
     */
    internal var config: LiveClassConfig = LiveClassConfig()

    var envFactory: IEnvFactory = EnvFactory()

    var resourceProvider: IResourceProvider? = null

    var supportCustomResourceCenter = false

    var lessonProvider: ILessonProvider? = null

    var miniLessonListener: IMiniLessonListener? = null

    var userName: String? = null

    var isPad = false

    // Bit flags, tested by the support* functions below
    var liveClassFeatures = 0

    /**
     * Infix and binds tighter than !=, so this tests (features and 0x2) != 0; for example,
     * features 0x12 makes supportVideoMark and supportCast true and the other four false.
     */
    fun supportVideoMark(): Boolean = liveClassFeatures and 0x2 != 0

    fun supportCast(): Boolean = liveClassFeatures and 0x10 != 0

    fun supportRedPacket(): Boolean = liveClassFeatures and 0x8 != 0

    fun supportSmallBoard(): Boolean = liveClassFeatures and 0x4 != 0

    fun supportQiangDaQi(): Boolean = liveClassFeatures and 0x20 != 0

    fun supportTouzi(): Boolean = liveClassFeatures and 0x40 != 0

    fun isAudio(): Boolean = config.isAudio

    fun isVideo(): Boolean = config.isVideo

    private val queryUrl: Uri
        get() = Uri.parse("https://www.briretix.cn?$query")

    fun isSpeaker(): Boolean = config.userType == "speaker"

    /**
     * A visitor also counts as a listener.
     */
    fun isListener(): Boolean = config.userType == "listener" || isVisitor()

    fun isVisitor(): Boolean = config.userType == "visitor"

    fun isLiveClass(): Boolean = config.meetingId != null

    // config.endTime is in seconds
    val endTimeInMillis: Long?
        get() = config.endTime?.let { it * 1000 }

    val meetingId: String?
        get() = config.meetingId

    /**
     * Splits pairs on & and then on =, keeping key order; a repeated key keeps its last value, and
     * "a=1=2" maps a to "1".
     */
    fun parse(query: String): Map<String, String> {
        val map: MutableMap<String, String> = LinkedHashMap()
        for (s in query.split("&")) {
            val list = s.split("=")
            map[list[0]] = list[1]
        }
        return map
    }

    fun resetMeetingConfig() {
        // The query field is not cleared, so it can differ from the fresh config.
        config = LiveClassConfig()
    }

    // timeMillions is in minutes; endTime is in seconds
    fun delayMeetting(timeMillions: Int) {
        // Negative values are ignored, and a null endTime stays null; endTime 1000 with 5 minutes
        // becomes 1300.
        if (timeMillions < 0) {
            return
        }
        config.endTime?.let {
            config.endTime = it + timeMillions * 60
        }
    }

    fun toUser(): User {
        val user = User()
        // env is only the host part of host, without scheme or path.
        user.env = Uri.parse(host).host
        user.access_token = token
        // The name from config takes priority, with Globals.userName as the fallback.
        user.name = config.userName ?: Globals.userName
        user.loginName = config.loginName
        user.online = 1
        user.role = config.userType
        return user
    }

    fun isPad(context: Context): Boolean = CommUtil.isPad(context)

    val userType: String?
        get() = config.userType

    val onlineMode: Int
        get() = config.onlineMode

    val videoDimension: String
        get() = config.videoDimension

    fun isOneClass(): Boolean {
        // The local copy lets the is-check smart-cast, which a mutable property does not allow.
        val upimeConfig = upimeConfig
        return upimeConfig is ClassConfig && !upimeConfig.isMultiClass
    }

    fun runOnUiThread(runnable: Runnable) {
        // On the main thread the runnable runs at once; otherwise it is posted through a Handler
        // that is created on the first off-thread call.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            runnable.run()
        } else {
            if (handler == null) {
                handler = Handler(Looper.getMainLooper())
            }
            handler?.post(runnable)
        }
    }

    val openFileMode: Int
        get() {
            val upimeConfig = upimeConfig
            // For ClassConfig, its own mode wins, then config.openFileMode parsed as an Int, then
            // 0; a string such as "x" parses to null and so yields 0.
            return when (upimeConfig) {
                is ClassConfig -> upimeConfig.openFileMode ?: config.openFileMode?.toIntOrNull() ?: 0
                is MiniLessonConfig -> upimeConfig.openFileMode ?: 0
                else -> 0
            }
        }
}

/**
 * Writes the whole stream to the file at path, creating its directory, and closes the stream.
 * An existing file is replaced.
 */
fun saveToFile(input: InputStream, path: String) {
    val file = File(path)
    // parentFile is null for a bare file name, in which case no directory is created.
    file.parentFile?.mkdirs()
    // Both streams are closed by use, even when the copy throws.
    input.use { source ->
        file.outputStream().use { source.copyTo(it) }
    }
}
