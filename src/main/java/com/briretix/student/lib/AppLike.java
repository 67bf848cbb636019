/*
 * Boots the app process as a hot-fix-aware application delegate and then serves as a process-wide
 * store of login state, organisation feature flags and small preferences. On the main process,
 * onCreate resolves the OEM from manifest metadata, then the server environment (which depends on
 * that OEM), then logging, data services and the live-class engine, the X5 web view and cleanup;
 * push and analytics start only once privacy has been accepted. A single static instance, reached
 * through getAppLike, wraps the "briretix" SharedPreferences and lazily restores the logged-in
 * user and organisation settings from Gson JSON, which nearly all flag getters read. The nested
 * NineClockRemind and EyeProtect helpers run sleeping threads that broadcast reminders at 21:00 or
 * after a configured number of hours. The class also catches uncaught exceptions, downloads and
 * installs hot-fix patches, counts started activities to spot a return from background, and
 * carries out logout.
 */
package com.briretix.student.lib;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.multidex.MultiDex;

import anet.channel.util.ALog;

import cn.briretix.Globals;
import cn.briretix.bridge.EnvFactory;
import cn.briretix.bridge.InnerModule;
import cn.briretix.upime.ClassConfig;
import cn.briretix.upime.ILiveClassListener;
import cn.briretix.upime.IResourceCallback;
import cn.briretix.upime.IResourceProvider;
import cn.briretix.upime.SignCallback;
import cn.briretix.upime.StyleUpime;
import cn.briretix.upime.UpimeBoard;
import cn.briretix.upime.UpimeParameter;

import com.google.gson.Gson;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.llew.huawei.verifier.LoadedApkHuaWei;
import com.briretix.student.lib.activity.Login;
import com.briretix.student.lib.activity.ResourceCenterActivity;
import com.briretix.student.lib.activity.UpdateActivity;
import com.briretix.student.lib.activity.ZyjWrongListActivity;
import com.briretix.student.lib.activity.upimeActivity;
import com.briretix.student.lib.api.response.LoginResp;
import com.briretix.student.lib.api.response.OrgSettingResp;
import com.briretix.student.lib.fragment.pad.SingleUrlGetter;
import com.briretix.student.lib.model.TUserType;
import com.briretix.student.lib.service.DataService;
import com.briretix.student.lib.tinker.TinkerManager;
import com.briretix.student.lib.util.AppListener;
import com.briretix.student.lib.util.AppUtil;
import com.briretix.student.lib.util.CmdsUtils;
import com.briretix.student.lib.util.DataCleanManager;
import com.briretix.student.lib.util.JumpToMini;
import com.briretix.student.lib.util.LocationPathDownloader;
import com.briretix.student.lib.util.Res;
import com.briretix.student.lib.util.UpimeUtils;
import com.briretix.student.lib.util.UriUtil;
import com.briretix.student.lib.util.Version;
import com.briretix.student.lib.view.confirmDialog;
import com.briretix.util.Http;
import com.briretix.util.LanguageUtil;
import com.briretix.util.BriretixProp;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.tinker.entry.DefaultApplicationLike;
import com.tencent.tinker.lib.tinker.Tinker;
import com.tencent.tinker.lib.tinker.TinkerInstaller;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.IUmengCallback;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;

import io.flutter.plugin.common.MethodChannel;
import io.reactivex.rxjava3.plugins.RxJavaPlugins;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.log4j.DiskLogAdapter;
import org.apache.log4j.LogInterface;
import org.apache.log4j.Logger;

/**
 * Implements the uncaught-exception and activity-lifecycle interfaces itself: onCreate installs it
 * as the default exception handler and registers it for lifecycle callbacks, so both roles depend
 * on onCreate having run.
 */
public class AppLike extends DefaultApplicationLike implements Thread.UncaughtExceptionHandler, Application.ActivityLifecycleCallbacks {
    Logger logger = Logger.getLogger(AppLike.class);

    /**
     * Relative folder appended to the external files directory in getPathQA, so it is only usable
     * after initPath has set path_pre.
     */
    static final String PATH_QA = "/briretix/qatmp/";
    public LoginResp user;
    //sharedPreferences
    SharedPreferences mShared;
    /**
     * Preference key under which the logged-in user is kept as Gson JSON; an empty string there
     * means nobody is logged in.
     */
    private static final String SAVE_USER_INFO  = "userInfo";
    private static final String SAVE_ORGSETTING_INFO  = "orgsettingInfo";

    public static String writetoken;
    public static String expericent_code = ""; //体验码
    public static String sign;
    public static String patchVersion; //热修复版本

    private static Gson gson = new Gson();

    /**
     * Set in onCreate and read by the static helpers below; any static call made before onCreate
     * will find it null.
     */
    static AppLike appLike;
    /**
     * Folder under the internal files directory that deleteZyFile removes completely on every
     * main-process start.
     */
    public static final String NEW_ZY_FOLDER_NAME="12138";
    /**
     * Folder under the internal files directory where upDataPatch saves the downloaded patch as
     * patch.tk.
     */
    public static final String DIR_NAME = "briretixPatch";
    public static final String UPDATA_PATCH = "updata_patch";
    public static final String UPDATA_APP = "updata_app";

    // 显示班级前缀的名称
    public static final String SHOW_PRE_NAME = "show_pre_name";
    public static final String PUNCH_CLOCK = "punch_clock";
    public final static String     ACT_IMG_URL_UPDATE="img_url_update";
    /**
     * The Application itself, set in onCreate; the resource provider, toasts and the X5 setup use
     * it as their Context.
     */
    Context context;
    /**
     * path_pre is the external files root set by initPath; path is the external "logs" directory
     * set in init and reused by clearLog.
     */
    String path_pre,path;
    /**
     * Stays false until the X5 init callback reports success, so readers early in startup see
     * false even when the core will load.
     */
    public boolean isInitX5Succ = false;//判断X5WebView是否初始化成功
    //注销
    public static final String ACTION_REFRESH_REMOTE_LOGIN = "action refresh remote login";
    /**
     * Set when the started-activity count falls to zero and cleared on the next start, which is
     * when the language is re-applied.
     */
    private boolean isRunInBackground;

    /**
     * 0 图片
     * 1:windows下的
     */
    public static final int FILE_SHOW_TYPE_IMAGE = 0;
    public static final int FILE_SHOW_TYPE_WINDOW = 1;
    /**
     * Only a positive value lets getTeaching report the organisation's teaching flag; otherwise it
     * returns false.
     */
    private int teacherGroupNum = 0;
    /**
     * Chosen from the live-class query's openFileType in startUpime; 0 selects the image view, 1
     * the Windows-style view.
     */
    private int mResType = FILE_SHOW_TYPE_IMAGE;//控制资源中心点击显示哪个view

    public static final String BORADCAET_PERMISSION = "com.briretix.P_tt";
    /**
     * Daily 21:00 reminder: it remembers the date of the last reminder in its own "remindTime"
     * preferences file and sends the NINE_CLOCK_REMIND broadcast at most once per calendar day.
     */
    public static class NineClockRemind{

        public static final String NINE_CLOCK_REMIND="nineClockRemind";
        /**
         * Loaded lazily by getRemindTime; buildthread writes to it directly, so it must already be
         * loaded, which getTimeDifference ensures before starting the thread.
         */
        public static SharedPreferences remindTime;
        public static Thread remindThread;
        /**
         * Opens the file once through the static appLike, so it requires onCreate to have run
         * first.
         */
        public static SharedPreferences getRemindTime(){
            if (remindTime==null){
                remindTime=appLike.getSharedPreferences("remindTime",Context.MODE_PRIVATE);
            }
            return remindTime;
        }

        //获取当天晚上9点的时间戳
        static long getNineClockTime(){

            // Keeps today's date and moves the clock to 21:00:00; the millisecond field is not
            // reset, so the result carries the current millisecond part.
            Calendar  calendar=Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY,21);
            calendar.set(Calendar.MINUTE,0);
            calendar.set(Calendar.SECOND,0);

            return calendar.getTime().getTime();
        }
        //获取时间差
        static void getTimeDifference(long currentTime){
          // Either fires now or schedules a thread. Past 21:00 it compares today's date with the
          // stored one to avoid a second reminder the same day; before 21:00 it sleeps until then.
          long nineTime=  getNineClockTime();

            String currentTimeStamp=getDate(currentTime);
           String nineTimeStamp =getDate(nineTime);
           getRemindTime();
          String getTime= remindTime.getString("remindTime","");
            // After 21:00 the outcome is decided by the stored date alone: the same string means
            // already reminded today, anything else, including the empty default, saves today and
            // broadcasts.
            if (currentTime>=nineTime){
                if (currentTimeStamp.equals(getTime)){
                    Log.e("时间","已经提醒过了");
                }else {
                    SharedPreferences.Editor  editor=remindTime.edit();
                    editor.putString("remindTime",currentTimeStamp);
                    editor.apply();
                    appLike.getApplicationContext().sendBroadcast(new Intent(NINE_CLOCK_REMIND));
                    Log.e("时间","时间超过并且保存了日期");
                }

            }else {
               // The gap is always under one day, so it fits in an int: at 20:30 it is 1,800,000
               // ms and at 00:00 it is 75,600,000 ms.
               int time= (int) (nineTime-currentTime);


                buildthread(time,currentTimeStamp);
            }
        }

        /**
         * Despite the name, it uses the device clock, not a server time.
         */
        public static void getServerTime(){
            Date date=new Date();
          getTimeDifference(date.getTime());
        }


        //时间戳转换
        static String getDate(long data){
            // Day-level string such as "2024-05-01"; comparing two of these is how "same day" is
            // judged.
            SimpleDateFormat format=new SimpleDateFormat("yyyy-MM-dd");
             Date date=new Date(data);
             return  format.format(date);

        }

         /**
          * Starts a new thread each call and keeps only the latest in remindThread; callers should
          * call killThread first so that no earlier thread is left running untracked.
          */
         public static void buildthread(final int time, final String dateStart){
             remindThread=new Thread(){
                 @Override
                 public void run() {
                     try {
                         // An interrupt during the sleep skips both the save and the broadcast,
                         // which is how killThread cancels a pending reminder.
                         Thread.sleep(time);
                         SharedPreferences.Editor  editor=remindTime.edit();
                         editor.putString("remindTime",dateStart);
                         editor.apply();
                         Log.e("时间","时间到并且保存了日期");
                         Log.e("时间","线程发送广播");
                         appLike.getApplicationContext().sendBroadcast(new Intent(NINE_CLOCK_REMIND));
                     } catch (InterruptedException e) {


                     }

                 }
             };
                remindThread.start();
         }

         /**
          * Interrupts the pending reminder thread and drops the reference, so a later
          * getServerTime can schedule a fresh one.
          */
         public static void killThread(){
                    if (remindThread!=null){
                        remindThread.interrupt();
                        remindThread=null;
                    }
         }

        /**
         * Stored in the reminder file, not the main "briretix" preferences, so it is separate from
         * getLoginName on the outer class.
         */
        public static void saveLoginName(String loginName){
            getRemindTime();
            SharedPreferences.Editor  editor=remindTime.edit();
            editor.putString("loginname",loginName);
            editor.apply();

        }
         public static String getLoginName(){
            getRemindTime();
            return remindTime.getString("loginname","");
         }

        /**
         * Resets the remembered date so that, after 21:00, the next getServerTime call broadcasts
         * again on the same day.
         */
        public static void clearData(){
            getRemindTime();
            SharedPreferences.Editor  editor=remindTime.edit();
            editor.putString("remindTime","");
            editor.apply();
        }
    }


    public AppLike(Application application, int tinkerFlags, boolean tinkerLoadVerifyFlag,
                   long applicationStartElapsedTime, long applicationStartMillisTime, Intent tinkerResultIntent) {
        // An ApplicationLike is not itself a Context, so the real Application is kept here and the
        // wrapper methods below forward to it.
        super(application, tinkerFlags, tinkerLoadVerifyFlag, applicationStartElapsedTime,
                applicationStartMillisTime, tinkerResultIntent);
        this.application = application;
    }
    /**
     * Blanks the three phone-login values; each put goes through its own editor and synchronous
     * commit.
     */
    public void clearLoginData(){
        appLike.getShared().edit().putString("PHONE_LOGIN_REQEST_TOKEN","").commit();
        appLike.getShared().edit().putString("PHONE_LOGIN_REQEST_NUM","").commit();
        appLike.getShared().edit().putString("PHONE_LOGIN_REQUESTID","").commit();
    }
    /**
     * Eye-protection timer: settings are stored in a preferences file named after the current
     * login name, so each account keeps its own on/off switch and hour count.
     */
    public static class EyeProtect{
        //是否开启
        private final static String EyeProtectOpenSharedPreferences="EyeProtectOpenSharedPreferences";
        //开启后拥有的小时数
        private final static String EyeProtectHourSharedPreferences="EyeProtectHourSharedPreferences";



        /**
         * The write goes to the file named by the login name; with no saved login name, that name
         * is the empty-string default.
         */
        public static void setOpen(boolean open){
            if (appLike.getLoginName()!=null){
                appLike.getSharedPreferences(appLike.getLoginName(),Context.MODE_PRIVATE).edit().putBoolean(EyeProtectOpenSharedPreferences,open).commit();
            }
        }

        public static boolean getOpen(){

            if (appLike.getLoginName()!=null){
            return appLike.getSharedPreferences(appLike.getLoginName(),Context.MODE_PRIVATE).getBoolean(EyeProtectOpenSharedPreferences,false);}else {
                return false;
            }

        }

        public static void setHour(float hour){
            if (appLike.getLoginName()!=null){
                appLike.getSharedPreferences(appLike.getLoginName(),Context.MODE_PRIVATE).edit().putFloat(EyeProtectHourSharedPreferences,hour).commit();
            }
        }

        /**
         * Defaults to 2.0 hours when nothing has been saved for the current login name.
         */
        public static float getHour(){

            if (appLike.getLoginName()!=null){
             return   appLike.getSharedPreferences(appLike.getLoginName(),Context.MODE_PRIVATE).getFloat(EyeProtectHourSharedPreferences,2.0F);}else {
                return 2.0F;
            }
        }

        /**
         * Assigned when the class loads and never reassigned here, so the countdown is measured
         * from that moment rather than from each call to updateAlertTime.
         */
        public static Date startDate=new Date();

        public static final String  showAlertBroadcast="ShowAlertBroadcast";

        static Thread    alertThread;
        /**
         * Restarts the countdown thread when the feature is on and only cancels it when off; the
         * thread sleeps for whatever remains of the configured hours and then broadcasts
         * showAlertBroadcast.
         */
        public static void updateAlertTime(){
            if (getOpen()){
                //关闭之前的线程
                closeAlertTime();
                alertThread=new Thread(){
                    @Override
                    public void run() {
                        super.run();
                        // Converts hours to milliseconds and subtracts time already used: with 2.0
                        // hours and 30 minutes since startDate, b = 7,200,000 - 1,800,000 =
                        // 5,400,000 ms.
                        long time=(long)(getHour()*60*60*1000);
                        Date nowDate=new Date();
                        //定好的时间减去当前计算的时间等于需要沉睡的时间差
                        long b= time-(nowDate.getTime()-startDate.getTime());
                        try {
                            // When the limit has already passed (b at or below zero), the alert
                            // broadcast goes out immediately without sleeping.
                            if (b>0){
                                Thread.sleep(b);}
                            appLike.getApplicationContext().sendBroadcast(new Intent(showAlertBroadcast));
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }


                    }
                };
                alertThread.start();
            }else {
                //关闭之前的线程
                closeAlertTime();
            }
        }
        /**
         * Interrupting the sleeping thread makes it skip the broadcast; clearing the field lets
         * the next updateAlertTime start cleanly.
         */
        public static void closeAlertTime(){
            if (alertThread!=null){
                alertThread.interrupt();
                alertThread=null;
            }
        }
    }

    /**
     * Null until init has run on the main process; other processes never create it.
     */
    public StyleUpime getStyleUpime() {
        return styleUpime;
    }

    public void setFileShowType(int fileShowType){
        this.mResType = fileShowType;
    }

    public int getFileShowTYpe(){
        return mResType;
    }

    /**
     * MultiDex must be installed before Tinker loads, since the hot-fix code may live in a
     * secondary dex; both run before onCreate.
     */
    @TargetApi(14)
    @Override
    public void onBaseContextAttached(Context base) {
        super.onBaseContextAttached(base);
        MultiDex.install(base);
        //hotfix start
        TinkerManager.installTinker(this);
        Tinker.with(getApplication());
        //hotfix end
    }

    @Override
    public void onCreate() {
        // Order matters: the exception handler and the static instance are set first, heavy setup
        // runs only in the main process, and push plus lifecycle registration follow for every
        // process.
        super.onCreate();
        Thread.setDefaultUncaughtExceptionHandler(this);
        // Assigned before any helper runs, because getShared, the nested static helpers and
        // initX5Webview reach the instance through appLike or getAppLike.
        appLike=this;
        this.context=application;
        // Other processes of the app (for example those of push or web-view services) share this
        // entry point, so setup that must run once is limited to the process whose name equals the
        // package name.
        String processName= AppUtil.getProcessName(getApplication(), android.os.Process.myPid());
        if (!TextUtils.isEmpty(processName) && processName.equals(getApplication().getPackageName())) {
            // setOem must precede initxx, whose default branch reads the OEM to pick the server,
            // and init, which passes oemName to the logger.
            setOem();
            initPath();
            initxx();
            init();
            initX5Webview();
            deleteZyFile();
            AppListener appListener=new AppListener();
            registerActivityLifecycleCallbacks(appListener);
            // Applies the verifier hook only on Android 5.1 devices whose brand is exactly
            // "HUAWEI".
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1 && Build.BRAND.equals("HUAWEI")) {
                LoadedApkHuaWei.hookHuaWeiVerifier(application);
            }
        }
        // Called for every process, but returns straight away until the user has accepted the
        // privacy agreement.
        initUmAgent();

        UrlImageViewHelper.addDownloader(new LocationPathDownloader());
        registerActivityLifecycleCallbacks(this);
        initLanguage();
    }

    /**
     * Starts push and analytics, then registers the image downloader, lifecycle callbacks,
     * language and environment factory; everything here is skipped while acceptPrivacy is false,
     * and a failure in the push setup is only logged.
     */
    public void initUmAgent() {
        if (!acceptPrivacy()) {
            android.util.Log.i("Applike", "协议未签署，无法初始化友盟");
            return;
        }

        try {
            ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            // Keys are read from the manifest's meta-data; a missing meta-data bundle throws
            // inside the try and is logged by the catch.
            String appKey = appInfo.metaData.getString("UMENG_APPKEY");
            String appSecret = appInfo.metaData.getString("UMENG_MESSAGE_SECRET");

            UMConfigure.init(this.context, appKey, "UMeng", UMConfigure.DEVICE_TYPE_PHONE, appSecret);
            PushAgent mPushAgent = PushAgent.getInstance(this.context);
            mPushAgent.enable(new IUmengCallback() {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onFailure(String s, String s1) {
                }
            });

            //注册推送服务，每次调用register方法都会回调该接口
            mPushAgent.register(new IUmengRegisterCallback() {
                @Override
                public void onSuccess(String deviceToken) {
                }

                @Override
                public void onFailure(String error, String errorMsg) {
                }

            });
            // Switches analytics to manual page tracking, so pages are counted only where screens
            // report them explicitly.
            MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.MANUAL);
            ALog.setPrintLog(false);
        } catch (Exception e) {
            logger.error(e);
        }

        // Reached only after privacy acceptance; onCreate also performs these same three steps
        // right after calling this method.
        UrlImageViewHelper.addDownloader(new LocationPathDownloader());
        registerActivityLifecycleCallbacks(this);

        initLanguage();

        // Supplies the shared environment: the star display is off only for one specific OEM
        // value, and image heads are resolved to full URLs through Res.
        Globals.INSTANCE.setEnvFactory(new EnvFactory() {

            @Override
            public boolean isShowStar() {
                return !TextUtils.equals(BriretixProp.getOem(), "yangguan");
            }

            @Override
            public String acquireImageHead(String source) {
                return Res.getRealImgUrl(source);
            }
        });
    }

    /**
     * Removes leftovers in the NEW_ZY_FOLDER_NAME folder at each main-process start; a missing
     * folder is simply skipped.
     */
    public void deleteZyFile() {
        File imgFile = new File(getFilesDir() + "/" + AppLike.NEW_ZY_FOLDER_NAME);
        if (imgFile.exists()){
            CmdsUtils.deleteFile(imgFile);
        }
    }

    /**
     * Starts X5 setup asynchronously; the callback stores the outcome in isInitX5Succ, which stays
     * false until then.
     */
    private void initX5Webview() {
        QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {

            @Override
            public void onViewInitFinished(boolean isInitX5Succ) {
                android.util.Log.d("zh", "isInitX5Succ_" + isInitX5Succ);
                AppLike.this.isInitX5Succ = isInitX5Succ;
            }

            @Override
            public void onCoreInitFinished() {
                android.util.Log.d("zh", "initFinish");
            }

        };
        QbSdk.initX5Environment(getAppLike().context, cb);

    }

    /**
     * These wrappers forward to the stored Application so that the rest of this class can call
     * Context-style methods directly.
     */
    @TargetApi(14)
    public void registerActivityLifecycleCallbacks(Application.ActivityLifecycleCallbacks callback) {
        application.registerActivityLifecycleCallbacks(callback);
    }
    public PackageManager getPackageManager() {
        return application.getPackageManager();
    }

    public String getPackageName() {
        return application.getPackageName();
    }

    public Context getApplicationContext() {
        return application.getApplicationContext();
    }

    public File getFilesDir() {
        return application.getFilesDir();
    }

    public void startActivity(Intent i) {
        application.startActivity(i);
    }
    public void sendBroadcast(Intent intent) {
        application.sendBroadcast(intent);
    }
    public SharedPreferences getSharedPreferences(String name, int mode) {
        return application.getSharedPreferences(name, mode);
    }

    Application application;
    String oemName="";

    /**
     * Messages posted here choose the action by what: 0 opens UpdateActivity with the Version in
     * obj as a new task, and 9 shows the outdated-version toast; other codes are ignored.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    startActivity(new Intent(getApplicationContext(), UpdateActivity.class)
                            .putExtra("version", (Version) msg.obj).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    break;
                case 9:
                    Toast.makeText(context, R.string.version_old, Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };

    /**
     * Reads the OEM from manifest meta-data and maps the "custom_oem" placeholder to "briretix"
     * before publishing it to BriretixProp.
     */
    private void setOem() {
        try {
            ApplicationInfo appInfo= getPackageManager()
                    .getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            oemName =appInfo.metaData.get("OEM").toString();
            if (TextUtils.equals(oemName, "custom_oem")) {
                oemName = "briretix";
            }
            BriretixProp.setOem(oemName);
        } catch (Exception e)
        {
            // Any failure, such as missing meta-data, is swallowed, leaving oemName empty and
            // BriretixProp's OEM unchanged.
            e.toString();
        }
    }

    /**
     * Picks the server base and single-page path: a value saved under "login_switch_env" wins over
     * the manifest's SERVER_ENV, and each recognised code maps to fixed addresses.
     */
    private void initxx() {
        try {
            ApplicationInfo infos = getPackageManager().
                    getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            // An empty saved value falls through to the manifest, so clearing "login_switch_env"
            // restores the build's default environment.
            String oem_server= getShared().getString("login_switch_env","");
            if(oem_server.equals("")){
                oem_server=infos.metaData.getString("SERVER_ENV","");
            }
            // Three of the codes also set JumpToMini.releaseLabel to false; the other branches
            // leave it as it is.
            if(oem_server.equals("d!")){
                BriretixProp.setOem_server("https://dev.classhub.example/");
                BriretixProp.setSinglePagePath("https://dev.classhub.example/");
                JumpToMini.releaseLabel=false;
            }else if (oem_server.equals("t!")){
                BriretixProp.setOem_server("https://test.classhub.example/");
                BriretixProp.setSinglePagePath("https://test.classhub.example/");
                JumpToMini.releaseLabel=false;
            }
            else if(oem_server.equals("u!")){
                BriretixProp.setOem_server("https://usa.classhub.example/");
                BriretixProp.setSinglePagePath("https://usa.classhub.example/");
            }else if(oem_server.equals("b!")){
                BriretixProp.setOem_server("https://b.classhub.example/");
                BriretixProp.setSinglePagePath("https://b.classhub.example/");
                JumpToMini.releaseLabel=false;
            }else if(oem_server.equals("y!")){
                BriretixProp.setOem_server("https://live-dev.partnercloud.example/");
                BriretixProp.setSinglePagePath("https://live-dev.partnercloud.example/");
            }else {
                if(BriretixProp.getOem().equals("yangguan")){
                    BriretixProp.setOem_server("https://live.partnercloud.example/");
                    BriretixProp.setSinglePagePath("https://live.partnercloud.example/");
                }else {
                    BriretixProp.setOem_server("https://www.classhub.example/");
                    BriretixProp.setSinglePagePath("https://wwwr.classhub.example/");
                }
            }
            // Stores the raw code, including an empty string when neither source set one.
            BriretixProp.setServer_env(oem_server);
            BriretixProp.setLaunchClass(Login.class);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Must run before getPathQA, which otherwise concatenates a null prefix.
     */
    private void initPath() {
        path_pre= this.context.getExternalFilesDir(null).getAbsolutePath();
    }
    public static AppLike getAppLike() {
        return appLike;
    }

    /**
     * Binds only when both a device token and a login token exist; otherwise it silently returns.
     */
    private void bind_device(String device_token) {
        if (null == device_token) {
            return;
        }
        if (TextUtils.isEmpty(appLike.getToken())) {
            return;
        }
        DataService.getService().bindDevice(getToken(),device_token);
    }

    public String getPathQA() {
        return path_pre+PATH_QA;
    }

    /**
     * Only for Android 8.0 and above, where notifications need a channel; init calls it with the
     * "msg" id at high importance.
     */
    @TargetApi(Build.VERSION_CODES.O)
    private void createNotificationChannel(String channelId, String channelName, int importance) {
        NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
        NotificationManager notificationManager = (NotificationManager) getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.createNotificationChannel(channel);
    }
    /**
     * Bridges the live-class engine to the app: signing requests go through the Flutter bridge,
     * the resource center opens as its own activity, and download naming and dismissal do nothing.
     */
    private IResourceProvider resProvider = new IResourceProvider() {
        @Override
        public boolean signQuery(final Map<String, Object> map, final SignCallback callback) {

            // Mutates the caller's map in place, adding the two fixed parameters before forwarding
            // it.
            map.put("subName", 1);
            map.put("validTime", 120);

            InnerModule.Companion.getInstance().funProxy(map, new MethodChannel.Result() {
                @Override
                public void success(@Nullable Object result) {
                    logger.debug("signQuery:success " + result);
                    // Only a String result counts as a signature; any other type, an error or a
                    // missing implementation completes the callback with null.
                    if (result instanceof String) {

                        callback.onSignCompleted((String) result);
                    } else {
                        callback.onSignCompleted(null);
                    }
                }

                @Override
                public void error(String errorCode, @Nullable String errorMessage, @Nullable Object errorDetails) {

                    logger.warn("signQuery:error " + errorCode + ", " + errorMessage + ", " + errorDetails);

                    callback.onSignCompleted(null);
                }

                @Override
                public void notImplemented() {
                    callback.onSignCompleted(null);
                }
            });

            // Returns true at once, before the result arrives; the signature is delivered later
            // through callback.
            return true;
        }

        @Override
        public void getExtFileName(Object obj, IResourceCallback iDownCallBack) {

        }

        // The context is the Application, not an Activity, so the NEW_TASK flag is required for
        // startActivity to work.
        @Override
        public void showResourceCenter() {
            Intent intent = new Intent();
            intent.setClass(context, ResourceCenterActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }

        @Override
        public void dismissResourceCenter() {

        }

        @Override
        public boolean supportResourceCenter() {
            return true;
        }
    };

    public IResourceProvider getResourceProvider() {
        return resProvider;
    }

    /**
     * Set by liveClassListener when a live class becomes ready and never cleared here, so it can
     * refer to a board from an earlier class.
     */
    private UpimeBoard upimeController;
    public void setCurrentUpimeBoard(UpimeBoard controller) {
        upimeController = controller;
    }

    public UpimeBoard getCurrentUpimeBoard() {
        return upimeController;
    }

    private static final String LESSON_SKIN_ID = "lesson.skin.id";

    /**
     * The key is suffixed with the user id: user 42 stores under "lesson.skin.id42", and with no
     * user the suffix is -1. Returns the result of commit.
     */
    public boolean storeLessonSkinId(int skinId) {

        SharedPreferences shared = getShared();

        SharedPreferences.Editor editor = shared.edit();
        editor.putInt(LESSON_SKIN_ID + getBriretixUserId(), skinId);

        return editor.commit();
    }

    public int getLessonSkinId() {

        // -1 means no skin has been saved for this user.
        return getShared().getInt(LESSON_SKIN_ID + getBriretixUserId(), -1);
    }

    /**
     * Main-process setup: configures the logger with the user and log directory, sets the app
     * version, starts the data service, routes log uploads, creates the notification channel,
     * installs the Rx error handler and creates the live-class engine.
     */
    private  void init(){
        path = this.context.getExternalFilesDir("logs").getPath();
        LogProcess.setDEBUG(
                false,//调试模式为了出错时可以写入日志，发布版时则false
                getUserLoginName(),//用户名
                com.briretix.util.Version.getVersion(application),//版本号
                path,//存放日志目录的路径
                oemName,//oem
                application,//应用上下文
                getApplicationContext()//同上
        );
        // This hard-coded version is what checkPatchVersion compares patches against, and it is
        // also appended to the live-class URLs.
        BriretixProp.setApp_ver("5.03.018");
        DataService.getService().init(application);
        // An empty info string means "upload the stored log files" with the current token and user
        // id; any other text is sent as a live-class log entry.
        Logger.setLogInterface(new LogInterface() {
            @Override
            public void upload(String info) {
                if (info.equals("")) {
                    DataService.getService().uploadLogS(application, getToken(), getBriretixUserId());
                } else {
                    DataService.getService().uploadLiveClassLog(application, info);
                }
            }
        });
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel("msg", "消息", NotificationManager.IMPORTANCE_HIGH);
        }
        // Errors that Rx cannot deliver are logged as warnings instead of reaching the default
        // uncaught-exception handler, which would end the process.
        RxJavaPlugins.setErrorHandler(throwable -> {
            android.util.Log.w("RxJavaErrorHandler", throwable);
        });
        // Created with resProvider, so signing and resource-center requests from the engine are
        // answered by the provider above.
        styleUpime = StyleUpime.create(context, "yxt", resProvider);
    }

    /**
     * Opens the "briretix" file once; nearly every stored value in this class goes through it.
     */
    public SharedPreferences getShared() {
        if (mShared == null) {
            mShared = getSharedPreferences("briretix", Context.MODE_PRIVATE);
        }
        return mShared;
    }

    /**
     * Both branches persist at once, so passing null writes an empty string and effectively logs
     * the user out of the stored state.
     */
    public void setUserInfo(LoginResp user) {
        if(user==null) {
            this.user = null;
            saveUserInfo();
        }
        else {
            this.user = user;
            saveUserInfo();
        }

    }


    /**
     * Restores lazily from preferences when the in-memory user is null, so a user saved before a
     * process restart is still found.
     */
    public LoginResp getUser() {
        if(null==user){
            restoreUserInfo();
        }
        return user;
    }

    /**
     * Missing key leaves user null; an empty string stored by a logout parses to null with Gson,
     * so user stays null too.
     */
    private void restoreUserInfo(){
        String userInfo = getShared().getString(SAVE_USER_INFO, null);
        if(userInfo==null){
            return;
        }
        user = gson.fromJson(userInfo, LoginResp.class);
    }

    /**
     * Writes synchronously with commit so the saved state is on disk before the caller continues.
     */
    public void saveUserInfo(){
        String userInfo="";
        if(user != null)
            userInfo = gson.toJson(user);
        SharedPreferences.Editor editor = getShared().edit();
        editor.putString(SAVE_USER_INFO, userInfo);
        editor.commit();
    }

    /**
     * Reads the last homework timestamp and last message id from keys that differ for teachers and
     * include the login name, then asks the data service for update counts.
     */
    public void getUpdateNums(){
        long zyStamp_date;
        long msgid;
        if (isTeacher()) {
            zyStamp_date = getShared().
                    getLong("zyStampTeacher" + getLoginName(), 0l);
        } else {
            zyStamp_date = getShared().
                    getLong("zyStamp" + getLoginName(), 0l);
        }
        if (isTeacher()){
            msgid= getShared().getLong("teacherMsgId"+getLoginName(),0L);
        }else {
            msgid= getShared().getLong("msgId"+getLoginName(),0L);
        }
        if (zyStamp_date==0)zyStamp_date=System.currentTimeMillis();
        if (msgid==0)msgid=Integer.MAX_VALUE;
        DataService.getService().getUpdateNums(getToken(), 0, msgid, 0, zyStamp_date );
    }

    public void setOrderSign(String key, boolean isDefalt) {
        getShared().edit().putBoolean(key, isDefalt).commit();
    }
    /**
     * Defaults to true for keys that have never been set.
     */
    public boolean getOrderSign(String key){
        return getShared().getBoolean(key, true);
    }

    public void saveCataId(long id) {
        getShared().edit().putLong("cataId", id).commit();
    }
    public long getCataId() {
        return getShared().getLong("cataId", 0);
    }


    /**
     * Goes through getUser so a token saved before a restart is still returned; null when no user
     * is logged in.
     */
    public String getToken() {
        if (null == getUser()) {
            return null;
        }
        return user.getAccess_token();
    }

    /**
     * URL-encodes the token as UTF-8; if encoding throws UnsupportedEncodingException, the
     * unencoded token is returned instead.
     */
    public String getEncodeToken()
    {
        String token=getToken();
        try {
            token = URLEncoder.encode(getToken(),"utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return token;
    }

    public String getLoginName() {
        return getShared().getString("login_name","");

    }

    public boolean getShowNews(String key){
        return getShared().getBoolean(key,false);

    }
    /**
     * Saves asynchronously with apply, and only when the flag is true sends a broadcast whose
     * action is the key itself.
     */
    public void setShowNews(String key,boolean isshow){
        SharedPreferences.Editor editor=getShared().edit();
        editor.putBoolean(key,isshow);
        editor.apply();
        if (isshow){
            sendBroadcast(new Intent(key));
        }
    }
    /**
     * Keyed by login name, so each account keeps its own last message id, defaulting to 0.
     */
    public long getLastMsgId() {
        return getShared().getLong(getLoginName() + "_last_msg_id", 0);
    }
    public void setLastMsgId(long id) {
        getShared().edit().putLong(getLoginName() + "_last_msg_id", id).commit();
    }

    public void setLoginName(String loginName){
        getShared().edit().putString("login_name",loginName).commit();
    }
    /**
     * Besides saving the password hash, it clears the data service's state, so any change of
     * credentials resets that service.
     */
    public void setPwdMd5(String password){
        getShared().edit().putString("login_pwd", password).commit();
        DataService.getService().clear();
    }

    /**
     * 设置服务器的域名
     * @param key   类别
     * @param url   服务器的url
     */
    public void setDomain(String key, String url) {
        // An empty or null url removes the cached entry; otherwise only the host is kept, under
        // the key "domainCache_" plus the category.
        if (TextUtils.isEmpty(url)) {
            getShared().edit().remove(String.format("domainCache_%s", key)).commit();
            return;
        }

        String domain = Uri.parse(url).getHost();
        getShared().edit().putString(String.format("domainCache_%s", key), domain).commit();
    }

    /**
     * Removes every key starting with "domainCache_", committing each removal separately.
     */
    public void clearDomainCache() {
        Map<String, ?> prefs = getShared().getAll();
        for (String key: prefs.keySet()) {
            if (Pattern.matches("domainCache_.*", key)) {
                getShared().edit().remove(key).commit();
            }
        }
    }

    /**
     * Returns an empty string when no domain has been cached for the category.
     */
    public String getDomain(String key) {
        return getShared().getString(String.format("domainCache_%s", key), "");
    }

    public String getPwdMd5(){
        return getShared().getString("login_pwd", null);
    }
    public boolean acceptPrivacy(){
        return getShared().getBoolean("privacy", false);
    }
    public void setPrivacy(boolean agree){
        getShared().edit().putBoolean("privacy", agree).commit();
    }

    public String getDeviceUUID() {
        return getShared().getString("myuuid", "");
    }

    public void setDeviceUUID(String uuid) {
        getShared().edit().putString("myuuid", uuid).commit();
    }

    public String getMP3Path(String id) {
        return getShared().getString(id, "");
    }

    public void setMP3Path(String id, String path) {
        getShared().edit().putString(id, path).commit();
    }

    public int getMP3Duration(String id) {
        return getShared().getInt(id + "MP3", 0);
    }

    public void setMP3Duration(String id, int duration) {
        getShared().edit().putInt(id + "MP3", duration).commit();
    }

    public void setLastLoginOrgid(int orgid) {
        getShared().edit().putInt("lastLoginOrgId", orgid).commit();
    }

    public int getLastLoginOrgid() {
        return getShared().getInt("lastLoginOrgId", 0);
    }

    public void setRole(int mytype){
        getShared().edit().putInt("login_role", mytype).commit();

    }
    public int getRole() {
        return getShared().getInt("login_role", 0);
    }

    /**
     * Reads and then flips the flag: the first call for a login name returns true and every later
     * call returns false.
     */
    public boolean isFirstLogin() {
        boolean first = getShared().getBoolean(getLoginName() + "_first", true);
        getShared().edit().putBoolean(getLoginName() + "_first", false).commit();
        return first;
    }

    /**
     * Returns -1 when nobody is logged in, which is also what the skin key suffix uses then.
     */
    public int getBriretixUserId() {
        if (null == getUser())
            return -1;
        return getUser().getMyid();
    }
    public String getName(){
        if(null==getUser()){
            return null;
        }
        return user.getName();
    }
    public String getAvatarUrl() {
        if (null == getUser()) {
            return null;
        }
        return user.getAvatarUrl();
    }
    public String getUserLoginName() {
        if (null == getUser()) {
            return null;
        }
        return user.getLoginName();
    }
    public String getEmail(){
        if(null==getUser()){
            return null;
        }
        return user.getEmail();
    }

    public int getUserOrgId() {
        if (null == getUser())
            return 0;
        return user.getOrg_id();
    }

    public String getSchool() {
        if (null == getUser())
            return null;
        return user.getSchool();
    }
    /**
     * Returns null when no organisation settings are cached in memory or in preferences.
     */
    public List<String> getPayProvider(){
        initOrgSettingResp();
        if(orgSettingResp==null){
            return null;
        }
        return orgSettingResp.getPayProvider();
    }
    public boolean getShowZW(){
        initOrgSettingResp();
        return orgSettingResp!=null && orgSettingResp.getShowZW();
    }

    /**
     * One OEM hides this feature for teachers regardless of the organisation setting.
     */
    public boolean getShowZY(){
        if(BriretixProp.getOem().equals("g10")&&isTeacher()) {
            return false;
        }
        initOrgSettingResp();
        return orgSettingResp!=null && orgSettingResp.getShowZY();
    }

    public boolean getShowZYJ(){
        initOrgSettingResp();
        return orgSettingResp!=null && orgSettingResp.getShowZYJ();
    }

    public boolean getShowPhone(){
        initOrgSettingResp();
        return orgSettingResp!=null && orgSettingResp.getShowPhone();
    }

    public boolean getShowPhoneT(){
        initOrgSettingResp();
        return orgSettingResp!=null && orgSettingResp.getShowPhoneT();
    }

    public void setNickName(String name){
        getShared().edit().putString("nickName", name).commit();
    }
    public String getNickName(){
        return getShared().getString("nickName","");
    }

    /**
     * Compares the user's numeric type with the TEACHER enum's position, so the enum's order must
     * match the server's type codes.
     */
    public boolean isTeacher() {
        if(null==getUser()){
            return false;
        }
        return TUserType.TEACHER.ordinal()== user.getMytype();
    }

    /**
     * Builds the live-class address: pads get a device type and the app version, phones get the
     * parsed SDK version and the app version.
     */
    public String getLiveclassUrl() {
        String loginUrl = SingleUrlGetter.Builder().baseUrl().appType("liveclassroom").toString();

        if (isPad()) {
            loginUrl += "&deviceType=androidPad&androidVersion=" + BriretixProp.getApp_ver();
        } else {
            loginUrl += "&sdkversion=" + AppUtil.parseVersion(BriretixProp.getApp_ver()) + "&androidVersion=" + BriretixProp.getApp_ver();
        }
        return loginUrl;
    }

    public String getLiveclassUrlWithVersion() {
        return getLiveclassUrl() + "&androidVersion=" + BriretixProp.getApp_ver();
    }

    /**
     * Cached organisation settings; null until set or restored, and every flag getter below treats
     * null as "feature off".
     */
    private OrgSettingResp orgSettingResp;

    private StyleUpime styleUpime;

    /**
     * Starts a live class in one of two ways: the new protocol configures the embedded engine
     * directly, the old one opens upimeActivity with the URL and flags as extras.
     */
    public void startUpime(Context context, UpimeUtils.StartUpParams params){
        if(params.isNewProtocol){
            ClassConfig config = new ClassConfig();
            config.classURL = params.query;
            config.token = getToken();
            config.host = BriretixProp.getRealoem_server();
            config.userName = params.name;
            config.inviteCode = params.inviteCode;
            // Bit 16 is added when casting is supported; without it the features keep their
            // previous value.
            config.features = config.features | (getSupportCast() ? 16 : 0);
            config.skinId = appLike.getLessonSkinId();
            config.allowLocalPPT = false;
            // An empty or missing openFileType means 0, the image view; a non-numeric value makes
            // Integer.parseInt throw NumberFormatException.
            String openFileType = UriUtil.getQuery(params.query, "openFileType");
            int fileType = 0;
            if(!TextUtils.isEmpty(openFileType)){
                fileType = Integer.parseInt(openFileType);
            }
            setFileShowType(fileType);
            config.setOpenFileMode(fileType);
            if (appLike.getEnableClassIconTag()) {
                config.features |= 2;
            }
            // Fixed bits are always added: with cast supported and the icon tag enabled, starting
            // from 0 the result is 16 | 2 | 0x6c = 0x7e.
            config.features |= 0x6c;
            if (params.memberList != null) {
                // The member list is passed without conversion through a raw ArrayList cast, so it
                // must actually be an ArrayList.
                config.classMember = (ArrayList) params.memberList;
            }

            config.isMultiClass = params.isMultiClass;
            styleUpime.launchLiveClass(config, liveClassListener);
        }else{
            Intent intent = new Intent();
            intent.putExtra("extra_url", params.url);
            intent.putExtra("extra_support_cast", appLike.getSupportCast());
            intent.putExtra("extra_enable_class_icon_tag", appLike.getEnableClassIconTag());
            // The native tool is enabled only for students on phones, never for teachers or pads.
            intent.putExtra("extra_is_native_tool", !appLike.isTeacher() && !appLike.isPad());
            intent.putExtra("extra_is_pad", appLike.isPad());
            intent.setClass(context, upimeActivity.class);
            context.startActivity(intent);
        }
    }

    /**
     * Keeps the app in step with the engine: records the active board when a class is ready and
     * saves each skin change for this user; exit reasons are ignored.
     */
    private ILiveClassListener liveClassListener = new ILiveClassListener() {
        @Override
        public void onLiveClassReady(UpimeBoard controller) {
            setCurrentUpimeBoard(controller);
        }

        @Override
        public void onExited(int reason) {

        }

        @Override
        public void onSkinChanged(int skinId) {
            storeLessonSkinId(skinId);
        }
    };

    public boolean isDisableWkT(){
        initOrgSettingResp();
        return orgSettingResp!=null && orgSettingResp.isDisableWkT();
    }

    public boolean isDisableQa(){
        initOrgSettingResp();
        return orgSettingResp!=null && orgSettingResp.isDisableQa();
    }

    public boolean isDisableLiveclass(){
        initOrgSettingResp();
        return orgSettingResp!=null && orgSettingResp.isDisableLiveclass();
    }

    public void setExternalUserId(int id) {
        getShared().edit().putInt("externalUserId", id).commit();
    }
    public int getExternalUserId() {
        return getShared().getInt("externalUserId", 0);
    }

    public boolean getDisableRecordS(){
        initOrgSettingResp();
        return orgSettingResp!=null && orgSettingResp.getDisableRecordS();
    }
    /**
     * Stores the settings in memory and as JSON; a null value writes an empty string, which
     * restoreOrgSettingInfo later treats as none.
     */
    public void setOrgSettingBean(OrgSettingResp orgSettingResp){
        this.orgSettingResp = orgSettingResp;
        String info ="";
        if(null!=this.orgSettingResp){
            info = gson.toJson(this.orgSettingResp);
            if(orgSettingResp.isSupportedWatherMark()){
                if (styleUpime != null) {
                    UpimeParameter param = new UpimeParameter();
                    // The watermark is the user's name and login name, so a logged-in user must be
                    // in memory when watermarking is supported.
                    param.waterMark = user.getName()+" "+user.getLoginName();
                    styleUpime.setUpimeParameter(param);
                }
            }
        }
        SharedPreferences.Editor editor = getShared().edit();
        editor.putString(SAVE_ORGSETTING_INFO, info);
        editor.commit();
    }

    /**
     * Empty or missing JSON leaves orgSettingResp unchanged, so flag getters keep returning their
     * false defaults.
     */
    private void restoreOrgSettingInfo(){
        String userInfo = getShared().getString(SAVE_ORGSETTING_INFO, null);
        if(TextUtils.isEmpty(userInfo)){
            return;
        }
        orgSettingResp = gson.fromJson(userInfo, OrgSettingResp.class);
    }
    /**
     * Restores from preferences only when nothing is cached in memory.
     */
    public OrgSettingResp getOrgSettingResp(){
        if(null==orgSettingResp){
            restoreOrgSettingInfo();
        }
        return orgSettingResp;
    }

    /**
     * Reads the field directly without restoring, so it returns false until other code has loaded
     * or set the settings.
     */
    public boolean isDisableTeacherCreateClass(){
        return this.orgSettingResp != null && this.orgSettingResp.isDisableTeacherCreateClass();
    }
    public void setOs(String os) {
        getShared().edit().putString("orgsettings", os).commit();
    }
    /**
     * Defaults to an empty JSON object so callers can always parse the result.
     */
    public String getOs() {
        return getShared().getString("orgsettings", "{}");
    }
    /**
     * One OEM disables this feature for all non-teachers before the organisation setting is
     * consulted.
     */
    public boolean isDisableWk(){

        if(BriretixProp.getOem().equals("g10") && !isTeacher()){
            return true;
        }
        initOrgSettingResp();
        return orgSettingResp!=null && orgSettingResp.isDisableWk();
    }
    public boolean isEnableMall(){
        initOrgSettingResp();
        return orgSettingResp!=null && orgSettingResp.isEnableMall();
    }
    /**
     * Teachers never see it; for students it follows the organisation setting.
     */
    public boolean isShowSS(){
        if(isTeacher()){
            return false;
        }
        initOrgSettingResp();
        return orgSettingResp!=null && orgSettingResp.isShowSS();
    }

    public boolean isShowAssignment(){
        return false;
    }

    public boolean getEnableClassIconTag() {
        initOrgSettingResp();
        return this.orgSettingResp != null && this.orgSettingResp.getEnableClassIconTag();
    }
    public boolean getEnableZyVideo() {
        initOrgSettingResp();
        return this.orgSettingResp != null && this.orgSettingResp.getEnableZyVideo();
    }
    public boolean getEnableStudentEditName() {
        initOrgSettingResp();
        return this.orgSettingResp != null && this.orgSettingResp.getEnableStudentEditName();
    }
    public boolean getEnableZuoyeRevise() {
        initOrgSettingResp();
        return this.orgSettingResp != null && this.orgSettingResp.getEnableZuoyeRevise();
    }

    public static final String UPLOAD_TO_POLYV = "POLYV";

    /**
     * Falls back to the POLYV upload mode when no organisation settings exist.
     */
    public String getUploadMode(){
        initOrgSettingResp();
        return this.orgSettingResp == null ? UPLOAD_TO_POLYV : this.orgSettingResp.getUploadMode();
    }
    public void setTeacherGroupNum(int num) {
        this.teacherGroupNum = num;
    }

    /**
     * True only when the user belongs to at least one teacher group and the organisation enables
     * teaching.
     */
    public boolean getTeaching() {
        initOrgSettingResp();
        if(teacherGroupNum > 0) {
            return this.orgSettingResp != null && this.orgSettingResp.getTeaching();
        }
        return false;
    }
    public boolean getSupportCast(){
        initOrgSettingResp();
        return orgSettingResp!=null && orgSettingResp.getSupportCast();
    }

    public boolean getSupportZyPigaiOcr(){
        initOrgSettingResp();
        return orgSettingResp!=null && orgSettingResp.getSupportZyPigaiOcr();
    }


    /**
     * Lazy loader used by the flag getters; one successful restore caches the settings for the
     * rest of the process.
     */
    private void initOrgSettingResp(){
        if(null==orgSettingResp){
            orgSettingResp = getOrgSettingResp();
        }
    }

    public static final String ACTION_REFRESH_REGISTERABLE = "action refresh registerAble";
    public Boolean getRegisterAble(){
        return getShared().getBoolean("registerAble", false);
    }
    public void setRegisterAble(Boolean b){
        getShared().edit().putBoolean("registerAble", b).commit();
    }

    public String getRemoteLogin(){
        return getShared().getString("remoteLogin", "");
    }
    public void setRemoteLogin(String url){
        getShared().edit().putString("remoteLogin", url).commit();
    }

    public String getImgUrlPre(){
        return getShared().getString("img_url_pre",null);
    }
    public void setImgUrlPre(String uel){
        getShared().edit().putString("img_url_pre", uel).commit();
    }

    public String getOrgId(){
        return getShared().getString("org_id","");
    }

    public void setOrgId(String id){
        getShared().edit().putString("org_id", id).commit();
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        StringWriter stringWriter = new StringWriter();
        e.printStackTrace(new PrintWriter(stringWriter));
        String trace = stringWriter.toString();

        logger.error(trace);
        try {
            // Gives the logger three seconds before the process exits with the throwable's hash
            // code as its status.
            Thread.sleep(3000);
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        }

        //杀死该应用进程
        System.exit(e.hashCode());
    }


    /**
     * 更新补丁
     * @param url 补丁链接
     * @param version 补丁要求版本
     */
    public static void upDataPatch(final String url, final String version){
        // Downloads only when the patch version is newer than the app version; the download runs
        // on a new thread and, on success, the file is handed to Tinker, while errors are ignored.
        if (checkPatchVersion(version)) {
            File dataFile = appLike.application.getFilesDir();
            File file = new File(dataFile.getAbsolutePath() + "/" + DIR_NAME + "/");
            if (!file.exists()) {
                file.mkdir();
            }
            // Each download overwrites the same patch.tk path, so only the latest patch is kept.
            final File patch = new File(file, "patch.tk");
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Http.downloadWithProgress(url, patch.getAbsolutePath(), new Http.DownloadProgress() {
                        @Override
                        public void progress(int percent) {
                            android.util.Log.d("zh","progress:"+percent);
                        }

                        @Override
                        public void success() {
                            android.util.Log.d("zh","success");
                            // The patch is applied by Tinker later, usually after the app
                            // restarts; this call only submits the file.
                            TinkerInstaller.onReceiveUpgradePatch(AppLike.getAppLike().application, dataFile.getAbsolutePath() + "/" + DIR_NAME + "/" + "patch.tk");
                        }

                        @Override
                        public void error() {
                        }
                    });
                }
            }).start();
        }
    }

    /**
     * Compares versions as concatenated digits: the app version "5.03.018" gives 503018, so
     * "5.03.019" (503019) is newer and an empty version (0) never is.
     */
    private static boolean checkPatchVersion(String version){
        int baseVersion = convertVerToInt(BriretixProp.getApp_ver());
        int patchVersion = 0;
        if (version.length() > 0){
            patchVersion = convertVerToInt(version);
        }
        return patchVersion > baseVersion;
    }

    /**
     * Drops the dots and parses the rest: "5.03.018" becomes 503018. Non-numeric parts make
     * Integer.parseInt throw NumberFormatException.
     */
    private static int convertVerToInt(String version){
        String[] vers = version.split("\\.");
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < vers.length; i++){
            stringBuilder.append(vers[i]);
        }
        return Integer.parseInt(stringBuilder.toString());
    }

    /**
     * Reads the flag saved by setIsPad; false until that has been called.
     */
    public boolean isPad() {
        return getShared().getBoolean("isPad", false);
    }

    public void setIsPad(boolean isPad) {
        // The caller's flag is overridden to true on large and extra-large screens, so only the
        // caller or the screen size can make it true.
        isPad = (isPad || (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE);
        logger.debug("平板：" + isPad);
        getShared().edit().putBoolean("isPad", isPad).commit();
    }

    /**
     * Asks for confirmation; on OK it clears stored login data, cached files and device binding,
     * then sends "destroy_main", opens Login as a new task and finishes the calling activity.
     */
    public void loginOut(final Activity context){
        final confirmDialog dialog = new confirmDialog(context, R.string.exit_dialog_title, R.string.exit_dialog_content, R.string.ok, R.string.cancel);
        dialog.show();
        dialog.setOnClickListener(new confirmDialog.OnClickListener() {
            @Override
            public void onOk(confirmDialog mDialog) {
                mDialog.dismiss();
                clearLoginData();
                ZyjWrongListActivity.clearData();
                DataCleanManager.cleanFiles2(context);
                // Must run before setUserInfo(null), because the token is read from the user that
                // is cleared right after.
                DataService.getService().unBindDevice(AppLike.getAppLike().getToken());
                AppLike.getAppLike().setPwdMd5("");
                AppLike.getAppLike().setUserInfo(null);
                // -1 marks "no last organisation", unlike the 0 default returned when nothing was
                // ever saved.
                AppLike.getAppLike().setLastLoginOrgid(-1);
                clearLoginData();
                context.sendBroadcast(new Intent("destroy_main"));
                Intent intent = new Intent(context, Login.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                context.finish();
            }

            @Override
            public void onCancel(confirmDialog dialog) {
                dialog.dismiss();
            }
        });
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        appCount++;
        // 判断程序是否在后台
        if (isRunInBackground) {
            isRunInBackground = false;
            initLanguage();
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {
        appCount--;
        // 判断程序是否在后台
        if (appCount == 0) {
            isRunInBackground = true;
        }
    }

    /**
     * Number of activities currently started; it starts at 0 and moves only through the two
     * callbacks above.
     */
    private int appCount;

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }


    /**
     * Forces English on devices below Android 8.0 only; newer versions keep the system language.
     */
    private void initLanguage() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            LanguageUtil.initAppLanguage(getApplicationContext(), "en");
        }
    }

    /**
     * Uses the log directory set in init, so it depends on the main-process setup having run.
     */
    public void clearLog() {
        DiskLogAdapter.clearLog(path, 1);
    }

    /**
     * Defaults to false until setHasCheckDevice saves true.
     */
    public boolean getHasCheckDevice() {
        return getShared().getBoolean("hasCheckDevice", false);
    }

    public void setHasCheckDevice(boolean isHasCheckDevice) {
        getShared().edit().putBoolean("hasCheckDevice", isHasCheckDevice).commit();
    }

}
