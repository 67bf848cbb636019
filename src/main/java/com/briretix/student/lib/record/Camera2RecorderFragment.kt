/*
 * Records a video clip with the Camera2 API inside a fragment and returns the file path to the
 * hosting activity. onResume starts a background handler thread and opens the camera once the
 * TextureView surface exists; the device callback then builds a repeating preview session whose
 * callbacks run on that thread. A click on the record button replaces the preview session with one
 * that also feeds a MediaRecorder surface, then starts recording and a one-second timer on the
 * main handler. Stopping (by click, by the length limit, or in onPause) stops the recorder, sets
 * the path as the activity result and finishes the activity. Device orientation is tracked only
 * while not recording; it rotates the controls and picks the orientation hint written into the
 * file.
 */
package com.briretix.student.lib.record

import android.Manifest
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.SurfaceTexture
import android.hardware.SensorManager
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CameraMetadata
import android.hardware.camera2.CaptureRequest
import android.media.MediaRecorder
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.util.Size
import android.util.SparseIntArray
import android.view.LayoutInflater
import android.view.OrientationEventListener
import android.view.Surface
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment

import com.briretix.student.lib.R
import com.briretix.student.lib.util.FileUtil

import java.util.Collections

import org.apache.log4j.Logger

/**
 * Handles clicks on its own record and switch-camera views and is built through newInstance so its
 * arguments bundle can carry the length limit.
 */
class Camera2RecorderFragment : Fragment(), View.OnClickListener {
    companion object {

        /**
         * The bundle becomes the fragment arguments, which onCreate reads, and which the framework
         * keeps when it recreates the fragment.
         */
        fun newInstance(bundle : Bundle) : Camera2RecorderFragment{
            val f = Camera2RecorderFragment()
            f.arguments = bundle
            return f
        }

    }


    val logger = Logger.getLogger(Camera2RecorderFragment::class.java)
    /**
     * Overwritten in onCreate when the arguments carry a value.
     */
    var mMaxLength = 5

    /**
     * Matched in onRequestPermissionsResult to pick out this fragment's own permission request.
     */
    private val REQUEST_VIDEO_PERMISSIONS = 1;//权限

    /**
     * openCamera proceeds only when every entry is granted; a denial of any entry in the result
     * finishes the host activity.
     */
    val VIDEO_PERMISSIONS = arrayOf(
        Manifest.permission.CAMERA,
        Manifest.permission.RECORD_AUDIO,
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE
    )

    /**
     * switchCamera assigns one of these two values, and setupMediaRecorder sets an orientation
     * hint only for these two.
     */
    val SENSOR_ORIENTATION_DEFAULT_DEGREES = 90
    val SENSOR_ORIENTATION_INVERSE_DEGREES = 270

    /**
     * Maps a Surface.ROTATION_* key to hint degrees for the 90-degree sensor; for example,
     * ROTATION_90 gives 0 and ROTATION_0 gives 90.
     */
    val DEFAULT_ORIENTATIONS = SparseIntArray()//sensor 与 surface 旋转角度对照表
    val INVERSE_ORIENTATIONS = SparseIntArray()//sensor 反向与 surface 旋转角度对照表

    /**
     * Runs per instance, so both tables are filled before any lifecycle method reads them.
     */
    init {
        DEFAULT_ORIENTATIONS.append(Surface.ROTATION_0, 90)
        DEFAULT_ORIENTATIONS.append(Surface.ROTATION_90, 0)
        DEFAULT_ORIENTATIONS.append(Surface.ROTATION_180, 270)
        DEFAULT_ORIENTATIONS.append(Surface.ROTATION_270, 180)

        INVERSE_ORIENTATIONS.append(Surface.ROTATION_0, 270)
        INVERSE_ORIENTATIONS.append(Surface.ROTATION_90, 0)
        INVERSE_ORIENTATIONS.append(Surface.ROTATION_180, 90)
        INVERSE_ORIENTATIONS.append(Surface.ROTATION_270, 180)
    }


    lateinit var mTextureView: TextureView
    lateinit var mBtnVideo: Button
    lateinit var mIvSwitchCamera: ImageView
    lateinit var mTvTime: TextView
    lateinit var mLlRecordTime: LinearLayout

    /**
     * Set on the UI thread once the recording session is configured, and cleared first in
     * stopRecordingVideo; while true, setOrientation ignores rotations and startTimer keeps
     * rescheduling.
     */
    var mIsRecordingVideo = false//是否录像中
    /*相机*/
    var mCameraIndex = 0 //摄像头索引  默认后摄
    /**
     * Set in onOpened and cleared in closeCamera; startPreview, startRecordingVideo and
     * updatePreview all return early while it is null.
     */
    var mCameraDevice: CameraDevice? = null
    var mPreviewSize: Size? = null//预览分辨率
    var mVideoSize: Size? = null//录制分辨率
    var mPreviewBuilder: CaptureRequest.Builder? = null//预览请求
    var mPreviewSession: CameraCaptureSession? = null//预览session
    /**
     * Selects which table supplies the recording hint; it comes from switchCamera, not from the
     * camera characteristics.
     */
    var mSensorOrientation = SENSOR_ORIENTATION_DEFAULT_DEGREES//摄像头传感器旋转角度

    private var mBackgroundThread: HandlerThread? = null
    private var mBackgroundHandler: Handler? = null

    /**
     * Once set, later recordings in this fragment reuse the same path, because setupMediaRecorder
     * only generates one when this is null or empty.
     */
    var mNextVideoAbasolutePath: String? = null
    var mMediaRecorder: MediaRecorder? = null

    /**
     * Holds a Surface.ROTATION_* constant, used as the key into the two orientation tables.
     */
    var mScreenOrientation = 0//屏幕方向
    lateinit var mOrientationListener: OrientationEventListener
    /**
     * Angle that the last animation ended at, used as the start of the next one so rotations
     * continue from where the controls are.
     */
    var mCurDegrees = 0

    /**
     * Seconds elapsed in the current recording, advanced by each timer tick and reset in
     * stopTimer.
     */
    var mDuration = 0
    /**
     * The no-argument constructor binds to the looper of the thread that creates the fragment;
     * timer ticks and stopTimer's removal both go through it.
     */
    var mMainHandler = Handler()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val bundle = arguments
        bundle?.let {
            // getInt falls back to the current value, so a missing key keeps the default.
            mMaxLength = bundle.getInt("RECORD_EXTEA_MAX_LENGTH", mMaxLength)
        }

        // Created here but only enabled in onResume and disabled in onPause.
        mOrientationListener =
            object : OrientationEventListener(activity, SensorManager.SENSOR_DELAY_UI) {
                override fun onOrientationChanged(orientation: Int) {
                    logger.info("onOrientationChanged: " + orientation)
                    // The sensor reports ORIENTATION_UNKNOWN when the device lies close to flat,
                    // and such readings are dropped.
                    if (orientation == ORIENTATION_UNKNOWN) return

                    // Only narrow windows around the right angles act: 95 gives ROTATION_270, 270
                    // gives ROTATION_90, and 355 gives ROTATION_0, while readings such as 45 or 5
                    // match no branch and leave the orientation unchanged.
                    when {
                        //下
                        orientation > 350 -> {
                            logger.info("下")
                            setOrientation(Surface.ROTATION_0)
                        }
                        orientation > 80 && orientation < 100 -> {//左
                            logger.info("左")

                            setOrientation(Surface.ROTATION_270)
                        }
                        orientation > 170 && orientation < 190 -> {//上
                            logger.info("上")

                        }
                        orientation > 260 && orientation < 280 -> {//右
                            logger.info("右")

                            setOrientation(Surface.ROTATION_90)

                        }
                    }
                }
            }
    }


    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Any single denied entry finishes the host activity; an empty grantResults array changes
        // nothing.
        if (requestCode == REQUEST_VIDEO_PERMISSIONS) {
            grantResults.forEach {
                if (it != PackageManager.PERMISSION_GRANTED) {
                    activity?.finish()
                    return
                }
            }
        }
    }

    //屏幕方向改变设置
    private fun setOrientation(orientationt: Int) {
        // Keeps the controls in the orientation whose hint was written when recording began.
        if (mIsRecordingVideo) return//拍摄时，不旋转角度
        // The listener fires repeatedly at the same angle, so repeated values are filtered out and
        // the animation restarts only on a real change.
        if (orientationt == mScreenOrientation) return
        mScreenOrientation = orientationt
        rotateView(orientationt)
    }

    //UI 旋转
    private fun rotateView(rotation: Int) {
        // Left maps to -90 rather than 270, so turning from 0 to the left animates 90 degrees back
        // instead of 270 forward; going from 90 to -90 sweeps 180 degrees through 0.
        var toDegrees = 0
        when (rotation) {
            Surface.ROTATION_0 -> {
                toDegrees = 0
            }
            Surface.ROTATION_90 -> {//右
                toDegrees = 90
            }
            Surface.ROTATION_180 -> {
                toDegrees = 270
            }
            Surface.ROTATION_270 -> { //左
                toDegrees = -90
            }
        }
        // All three controls start from the same angle, so they stay aligned.
        rotateCenter(mBtnVideo, mCurDegrees, toDegrees)
        rotateCenter(mIvSwitchCamera, mCurDegrees, toDegrees)
        rotateCenter(mLlRecordTime, mCurDegrees, toDegrees)
        mCurDegrees = toDegrees
    }

    fun rotateCenter(view: View, fromDegress: Int, toDegress: Int) {
        // The "rotation" property drives View.setRotation; because the start value is explicit, a
        // view still animating jumps to fromDegress first.
        val rotate = ObjectAnimator.ofFloat(view, "rotation", fromDegress.toFloat(), toDegress.toFloat())
        rotate.duration = 500
        rotate.start()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The layout must contain the five ids looked up in onViewCreated.
        return inflater.inflate(R.layout.fragment_camera2_recorder, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        mTextureView = view.findViewById(R.id.tv_surface)
        mIvSwitchCamera = view.findViewById(R.id.iv_switch_camera)
        mBtnVideo = view.findViewById(R.id.btn_video_recoder)
        mTvTime = view.findViewById(R.id.tv_time)
        mLlRecordTime = view.findViewById(R.id.ll_record_time)

        // The fragment is the listener for both views and routes them by id in onClick.
        mBtnVideo.setOnClickListener(this)
        mIvSwitchCamera.setOnClickListener(this)


    }

    override fun onResume() {
        super.onResume()
        // The thread must exist before the camera opens, because capture-session callbacks and
        // repeating requests are posted to mBackgroundHandler.
        startBackgroundThread()//开启后台线程
        startAndPreview()
        mOrientationListener.enable()
    }

    private fun startAndPreview() {
        // If the surface already exists, the camera opens now; otherwise it opens from
        // onSurfaceTextureAvailable with the reported size.
        if (mTextureView.isAvailable) {
            openCamera(mTextureView.width, mTextureView.height)
        } else {
            mTextureView.surfaceTextureListener = object : TextureView.SurfaceTextureListener {
                override fun onSurfaceTextureSizeChanged(
                    surface: SurfaceTexture?,
                    width: Int,
                    height: Int
                ) {

                }

                override fun onSurfaceTextureUpdated(surface: SurfaceTexture?) {

                }

                // Returning true lets the TextureView release the SurfaceTexture itself.
                override fun onSurfaceTextureDestroyed(surface: SurfaceTexture?): Boolean {
                    return true
                }

                override fun onSurfaceTextureAvailable(
                    surface: SurfaceTexture?,
                    width: Int,
                    height: Int
                ) {
                    openCamera(width, height)
                }
            }
        }
    }

    override fun onPause() {

        // Recording is stopped before closeCamera releases the recorder, so the file is finalised;
        // stopRecordingVideo also finishes the activity.
        if (mIsRecordingVideo) {
            stopRecordingVideo()
        }
        closeCamera()
        // Runs after closeCamera, so the session and device are closed before their handler's
        // looper quits.
        stopBackgroundThread()
        mOrientationListener.disable()
        super.onPause()
    }

    private fun stopBackgroundThread() {
        // quitSafely lets messages that are already queued run, and join waits for the thread to
        // end; the fields are cleared only if join returns normally.
        mBackgroundThread!!.quitSafely()
        try {
            mBackgroundThread!!.join()
            mBackgroundThread = null
            mBackgroundHandler = null

        } catch (e: InterruptedException) {
            e.printStackTrace()
        }
    }

    /**
     * Closes the session, then the device, then the recorder, nulling each field so a repeated
     * call skips parts that are already released.
     */
    private fun closeCamera() {
        try {
            closePreviewSession()
            mCameraDevice?.let {
                mCameraDevice!!.close()
                mCameraDevice = null
            }
            mMediaRecorder?.let {
                mMediaRecorder!!.release()
                mMediaRecorder = null
            }

        } catch (e: InterruptedException) {
            throw java.lang.RuntimeException("Interrupted while trying to lock camera closing.")
        }
    }

    @SuppressLint("MissingPermission")
    private fun openCamera(width: Int, height: Int) {
        // With any permission missing, the request is made and opening stops here; the result
        // callback itself only handles denials.
        if (!hasPermissionsGranted(VIDEO_PERMISSIONS)) {
            requestVideoPermissions()
            return
        }

        val activity = activity!!

        if (activity == null || activity!!.isFinishing) return

        var manager = activity.getSystemService(Context.CAMERA_SERVICE) as CameraManager

        // mCameraIndex is 0 or 1, as toggled by switchCamera, and is used as a position in the id
        // list.
        val cameraId = manager.cameraIdList[mCameraIndex]


        val characteristics = manager.getCameraCharacteristics(cameraId)
        val map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)
            ?: throw RuntimeException("Cannot get available preview/video sizes")

        // The recording size is fixed at 1280x720 regardless of what the map offers.
        mVideoSize = Size(1280, 720)
        mPreviewSize =
            Camera2Util.getMinPreSize(map.getOutputSizes(SurfaceTexture::class.java), width, height, 1000)


        //如果预览size 与 视频size 比例不一致时
        if (!Camera2Util.checkSizeIsExcept(mPreviewSize, mVideoSize)) {
            // When checkSizeIsExcept rejects the pair, the preview size is recomputed with
            // getNearestSize over the same SurfaceTexture output sizes.
            mPreviewSize =
                Camera2Util.getNearestSize(map.getOutputSizes(SurfaceTexture::class.java), width, height)
        }
        logger.info("VideoSize:" + mVideoSize + ",PreviewSize:" + mPreviewSize + ",mSensorOrientation:" + mSensorOrientation)
        mMediaRecorder = MediaRecorder()
        // With a null handler, the device state callbacks arrive on the calling thread's looper.
        manager.openCamera(cameraId, mStateCallback, null)
    }


    /**
     * onOpened stores the device and starts the preview; disconnect and error leave all state
     * unchanged.
     */
    var mStateCallback: CameraDevice.StateCallback = object : CameraDevice.StateCallback() {
        override fun onOpened(camera: CameraDevice) {
            mCameraDevice = camera
            startPreview()
        }

        override fun onDisconnected(camera: CameraDevice) {

        }

        override fun onError(camera: CameraDevice, error: Int) {
        }

    }

    private fun startPreview() {

        // Called from onOpened and after recording stops; it returns without effect if the device,
        // the surface or the preview size is missing.
        if (mCameraDevice == null || !mTextureView.isAvailable || mPreviewSize == null) {
            return
        }

        // Any existing session, whether preview or recording, is closed and its field cleared
        // before a new one is created.
        closePreviewSession()

        val texture = mTextureView.surfaceTexture!!
        // Sizes the camera buffers to the chosen supported preview size rather than to the view's
        // pixel size.
        texture.setDefaultBufferSize(mPreviewSize!!.width, mPreviewSize!!.height)

        mPreviewBuilder = mCameraDevice!!.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW)


        val previewSurface = Surface(texture)
        mPreviewBuilder?.addTarget(previewSurface)

        // A session's outputs must include every surface that its requests target; here that is
        // only the preview surface, and onConfigured runs on the background thread.
        mCameraDevice!!.createCaptureSession(
            Collections.singletonList(previewSurface),
            object : CameraCaptureSession.StateCallback() {
                override fun onConfigureFailed(session: CameraCaptureSession) {
                    activity?.runOnUiThread {
                        Toast.makeText(activity, "Failed", Toast.LENGTH_SHORT).show()
                    }
                }

                override fun onConfigured(session: CameraCaptureSession) {
                    // Assigned before updatePreview, which dereferences mPreviewSession.
                    mPreviewSession = session
                    updatePreview()
                }
            }, mBackgroundHandler
        )
    }

    /**
     * Serves both the preview and the recording sessions: whichever builder and session are
     * current get sent as the repeating request, and any exception is only logged.
     */
    fun updatePreview() {
        if (mCameraDevice == null) {
            return
        }
        try {
            setUpCaptureRequestBuilder(mPreviewBuilder!!)
            val thread = HandlerThread("CameraPreview")
            thread.start()
            // The repeating request keeps frames flowing to every target of the builder, which
            // includes the recorder surface during recording; no capture callback is attached.
            mPreviewSession!!.setRepeatingRequest(mPreviewBuilder!!.build(), null, mBackgroundHandler)
        } catch (e: Exception) {
            logger.error(e)
        }

    }

    private fun setUpCaptureRequestBuilder(builder: CaptureRequest.Builder) {
        // CONTROL_MODE_AUTO lets the device run its automatic exposure, focus and white balance
        // routines.
        builder.apply {
            set(CaptureRequest.CONTROL_MODE, CameraMetadata.CONTROL_MODE_AUTO)
        }

    }

    fun startBackgroundThread() {
        // A new thread starts on every onResume; stopBackgroundThread clears both fields on pause.
        mBackgroundThread = HandlerThread("recorderThread")
        mBackgroundThread!!.start()
        mBackgroundHandler = Handler(mBackgroundThread!!.looper)

    }

    /**
     * Returns false on the first missing permission; activity!! requires the fragment to be
     * attached.
     */
    private fun hasPermissionsGranted(permissions: Array<String>): Boolean {
        permissions.forEach {
            if (ActivityCompat.checkSelfPermission(
                    activity!!,
                    it
                ) != PackageManager.PERMISSION_GRANTED
            )
                return false
        }
        return true
    }

    private fun requestVideoPermissions() {
        requestPermissions(VIDEO_PERMISSIONS, REQUEST_VIDEO_PERMISSIONS)
    }

    /**
     * Uses the same guard as startPreview but builds a TEMPLATE_RECORD request with two targets.
     */
    fun startRecordingVideo() {
        if (mCameraDevice == null || !mTextureView.isAvailable || mPreviewSize == null) {
            return;
        }
        try {
            closePreviewSession()
            setupMediaRecorder()
            val texture = mTextureView.surfaceTexture

            texture.setDefaultBufferSize(mPreviewSize!!.width, mPreviewSize!!.height)

            mPreviewBuilder = mCameraDevice!!.createCaptureRequest(CameraDevice.TEMPLATE_RECORD)

            val previewSurface = Surface(texture)
            mPreviewBuilder!!.addTarget(previewSurface)


            // MediaRecorder provides its input surface only after prepare(), so setupMediaRecorder
            // must run before this line.
            val recorderSurface = mMediaRecorder!!.surface
            mPreviewBuilder!!.addTarget(recorderSurface)

            mCameraDevice!!.createCaptureSession(
                mutableListOf(previewSurface, recorderSurface),
                object : CameraCaptureSession.StateCallback() {
                    override fun onConfigureFailed(session: CameraCaptureSession) {
                        activity?.let {
                            Toast.makeText(it, "Failed", Toast.LENGTH_SHORT).show()
                        }

                    }

                    // Runs on the background thread, so the UI changes and recorder start go to
                    // the UI thread; mIsRecordingVideo is set before startTimer, which returns
                    // when it is false.
                    override fun onConfigured(session: CameraCaptureSession) {
                        mPreviewSession = session
                        updatePreview()
                        activity?.let {
                            it.runOnUiThread {
                                mBtnVideo.setSelected(true)
                                mIsRecordingVideo = true;
                                mIvSwitchCamera.visibility = View.GONE
                                if (mMediaRecorder != null) {
                                    mMediaRecorder!!.start()
                                }
                                startTimer()
                            }

                        }
                    }

                },
                mBackgroundHandler
            )
        } catch (e: Exception) {
            // Any failure, including a failed prepare, is only printed.
            e.printStackTrace()
        }

    }

    /**
     * Each run posts itself again after 1000 ms, so ticks continue until mIsRecordingVideo is
     * false or stopTimer removes the pending callback.
     */
    fun startTimer() {
        if (!mIsRecordingVideo) {
            return
        }
        // The limit is in seconds: 60 times mMaxLength, so the default of 5 allows 300 seconds. If
        // the arguments bundle lacks the key, the default of 5 is kept.
        if (mDuration >= 60 * mMaxLength) {
            stopRecordingVideo()
            return
        }
        mLlRecordTime.visibility = View.VISIBLE
        mMainHandler.postDelayed(Runnable {

            // Increments before displaying, so with mMaxLength 5 the tick that reaches 300 shows
            // "05:00" and the next call stops recording.
            mDuration++
            var time = durationFormat(mDuration)
            mTvTime.setText(time)

            startTimer()

        }, 1000)
    }

    fun stopTimer() {
        mLlRecordTime.visibility = View.GONE
        mDuration = 0;
        // Removes every pending runnable on this handler, which ends the tick chain.
        mMainHandler.removeCallbacksAndMessages(null)
    }

    /***
     *
     * 格式化时间
     * @param duration 总时长
     * @return  分钟：秒
     *
     */
    private fun durationFormat(duration: Int): String {
        // For example, 125 gives min 2 and second 5, so "02:05"; minutes are padded to at least
        // two digits only, so 6000 gives "100:00".
        val min = duration / 60
        val second = duration % 60

        val builder = StringBuilder()

        if (min < 10) {
            builder.append("0")
        }
        builder.append(min)
        builder.append(":")
        if (second < 10) {
            builder.append("0")
        }

        builder.append(second)
        return builder.toString()
    }

    /**
     * A new recorder is built for each recording; MediaRecorder requires sources first, then the
     * output format, then the file and encoding settings, with prepare last.
     */
    private fun setupMediaRecorder() {
        activity?.let {
            mMediaRecorder = MediaRecorder()

            mMediaRecorder!!.setAudioSource(MediaRecorder.AudioSource.MIC)
            mMediaRecorder!!.setVideoSource(MediaRecorder.VideoSource.SURFACE)
            mMediaRecorder!!.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)

            if (mNextVideoAbasolutePath == null || mNextVideoAbasolutePath!!.isEmpty()) {
                mNextVideoAbasolutePath = FileUtil.getVideoFilePath(activity!!)
            }
            mMediaRecorder!!.setOutputFile(mNextVideoAbasolutePath)//文件输出
            // 10 Mbit/s video at 30 frames per second.
            mMediaRecorder!!.setVideoEncodingBitRate(10000000)//视频码率
            mMediaRecorder!!.setVideoFrameRate(30)//帧率
            mMediaRecorder!!.setVideoSize(mVideoSize!!.width, mVideoSize!!.height)
            mMediaRecorder!!.setVideoEncoder(MediaRecorder.VideoEncoder.H264)
            mMediaRecorder!!.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)

            logger.info("rotation:" + mScreenOrientation + ",mSensorOrientation:" + mSensorOrientation)

            // Examples: the back sensor (90) in ROTATION_0 gives a hint of 90, and the front
            // sensor (270) in ROTATION_90 gives 0; any other sensor value leaves the hint unset.
            if (mSensorOrientation == SENSOR_ORIENTATION_DEFAULT_DEGREES) {
                mMediaRecorder!!.setOrientationHint(DEFAULT_ORIENTATIONS[mScreenOrientation])
            } else if (mSensorOrientation == SENSOR_ORIENTATION_INVERSE_DEGREES) {
                mMediaRecorder!!.setOrientationHint(INVERSE_ORIENTATIONS[mScreenOrientation])
            }
            mMediaRecorder!!.prepare()

        }

    }

    /**
     * The flag is cleared first, so a timer tick already running stops rescheduling and
     * orientation updates resume; after stop and reset, the path goes out as the result and the
     * activity finishes.
     */
    private fun stopRecordingVideo() {
        mIsRecordingVideo = false
        mBtnVideo.isSelected = false
        mIvSwitchCamera.visibility = View.VISIBLE
        stopTimer()
        mMediaRecorder!!.apply {
            stop()
            reset()
        }

        activity?.let {
            val intent = Intent()
            // The caller reads the recorded file path under this key.
            intent.putExtra("RECORD_EXTEA_PATH", mNextVideoAbasolutePath)
            activity!!.setResult(Activity.RESULT_OK, intent);
            activity!!.finish()
        }

        // Runs even after finish is requested; startPreview returns early if the device is already
        // gone.
        startPreview()
    }


    /**
     * Calling it with no open session does nothing.
     */
    private fun closePreviewSession() {
        if (mPreviewSession == null) {
            return
        }
        mPreviewSession!!.close()
        mPreviewSession = null
    }


    override fun onClick(v: View?) {

        // Requires a non-null view; the two handled ids are the ones registered in onViewCreated.
        when (v!!.id) {
            R.id.btn_video_recoder -> {
                if (!mIsRecordingVideo) {

                    startRecordingVideo()
                } else {
                    stopRecordingVideo()
                }
            }
            R.id.iv_switch_camera -> {

                switchCamera()
            }
            else -> {
                logger.error("Error View click!!")
            }
        }
    }

    //切换摄像头
    private fun switchCamera() {
        // Switching needs more than one camera id; it toggles the index between 0 and 1 with the
        // matching sensor orientation, then reopens the camera.
        val activity = activity ?: return
        val manager = activity.getSystemService(Context.CAMERA_SERVICE) as CameraManager
        if (manager.cameraIdList.size <= 1) {
            return
        }
        var orientation = SENSOR_ORIENTATION_DEFAULT_DEGREES
        if (mCameraIndex == 0) {//切换前摄
            mCameraIndex = 1;
            orientation = SENSOR_ORIENTATION_INVERSE_DEGREES//前：270
        } else {//切换后摄
            mCameraIndex = 0
            orientation = SENSOR_ORIENTATION_DEFAULT_DEGREES//后：90
        }

        // The switch icon is hidden while recording, so this close and reopen happens only during
        // preview.
        closeCamera()
        startAndPreview()
        // Assigned after reopening; it is read only later, when setupMediaRecorder runs for the
        // next recording.
        mSensorOrientation = orientation;
    }
}
