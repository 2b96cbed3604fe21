/*
 * Application subclass acting as a process-wide singleton that holds startup configuration for the
 * SDKs the app uses. onCreate stores the instance, then starts four tasks through TaskDispatcher
 * and calls await before logging the elapsed time, with TimeMonitorManager tagging the start and
 * end. initConfig reads asset entries through DeviceUtils into public fields: the adjust token,
 * events and sandbox flag, the singular key and secret, the mcc string and the apk url. It also
 * sets the static isDebug level that switches PLog output on or off. Other helpers read manifest
 * meta-data, create the jfb handle and check Google Play services, and AFUtils and
 * AndroidJavaBridge read these fields through getInstance.
 */
package com.utils;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailabilityLight;
import com.utils.launchstarter.TaskDispatcher;
import com.utils.task.TaskFour;
import com.utils.task.TaskOne;
import com.utils.task.TaskThree;
import com.utils.task.TaskTwo;
import com.xj.jfbsdk.JFBHandle;
import com.xj.jfbsdk.JFBMain;
import com.xj.jfbsdk.JFBRequstData;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DLApplication extends Application {
    public static final String TAG = "CatDogDLApplication";
    /**
     * Assigned in onCreate; getInstance returns null before then.
     */
    private static DLApplication instance;
    /**
     * Created once by initConfig. Once it is non-null, later initConfig calls skip the asset
     * parsing.
     */
    public static DeviceUtils m_deviceInfo;

    /**
     * Lines of the baseconfig asset as returned by DeviceUtils; the first entry is parsed as the
     * debug level.
     */
    public String[] _baseconfig = null;
    /**
     * A positive value enables PLog, zero or less disables it; initConfig sets it.
     */
    public static int isDebug;

    public String adjustToken = "";
    public String adjustEvents = "";

    public String mccStr = "";

    public String apk32Url = "";

    public String languageStr = "";

    /**
     * These defaults stay in place unless the singular_sdk asset holds a single line containing
     * "|".
     */
    public String singular_sdk_key = "YOUR_SINGULAR_SDK_KEY";
    public String singular_sdk_secret = "YOUR_SINGULAR_SDK_SECRET";
    public boolean isAdjustSandBox = false;

    private String packageName = "";

    private String shareTransaction = null;

    Map<String, Object> conversionData = null;
    String AppsFlyerUSERID = "";
    String AppsGaid = "";

    public String getShareTransaction() {
        return shareTransaction;
    }

    public void setShareTransaction(String shareTransaction) {
        this.shareTransaction = shareTransaction;
    }

    /**
     * Returns the manifest meta-data string for key, or "" if the lookup throws, for example when
     * the package has no meta-data bundle. Bundle.getString gives null for an absent key.
     */
    public String getMeta(String key) {
        ApplicationInfo appInfo = null;
        try {
            appInfo = getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            return appInfo.metaData.getString(key);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    @Override
    protected void attachBaseContext(Context base) {//生命周期内的方法要优于application的onCreate()。attachBaseContext>onCreat>onConfigurationChanged
        super.attachBaseContext(base);
        PLog.i(TAG, "attachBaseContext===================>>>>>>>>");
        // Resets monitor 1 before onCreate; onCreate later tags the start and end of its work on
        // the same monitor.
        TimeMonitorManager.getInstance().resetTimeMonitor(1);
    }

    @Override
    public void onCreate() {

        super.onCreate();
        TimeMonitorManager.getInstance().getTimeMonitor(1).recordingTimeTag("Application-onCreate");

        // Instance and package name are set before the startup tasks run, so code they reach can
        // use getInstance and the meta-data helpers.
        instance = this;
        packageName = getPackageName();

        PLog.i(TAG, " DLApplication onCreate===================>>>>>>>>");

        final long startTime = System.currentTimeMillis();

        GameLoadingStaticManager.getInstance().init(this);

        //初始换任务管理器
        TaskDispatcher.init(this);
        // Tasks are added in order and started. await is called before the elapsed time is logged,
        // so the logged duration covers any waiting the dispatcher does.
        TaskDispatcher dispatcher = TaskDispatcher.createInstance();
        dispatcher.addTask(new TaskOne())
                .addTask(new TaskTwo())
                .addTask(new TaskThree())
                .addTask(new TaskFour())
                .start();
        dispatcher.await();

        PLog.e(TAG, "----> " + (System.currentTimeMillis() - startTime));
        TimeMonitorManager.getInstance().getTimeMonitor(1).recordingTimeTag("Application-onCreate-Over");
    }


    public static DLApplication getInstance() {
        return instance;
    }

    /**
     * Like getMeta but for the fixed wxAppSecret key. It catches only NameNotFoundException and
     * returns null in that case.
     */
    public String getWxAppSecret() {
        try {
            ApplicationInfo appInfo = getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            return appInfo.metaData.getString("wxAppSecret");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    public void printInfo() {
        PLog.d(TAG, "PackageName:" + this.packageName);
        PLog.e(TAG, "====== getFilesDir =======" + this.getFilesDir());
        PLog.e(TAG, "====== getCacheDir =======" + this.getCacheDir());
        PLog.e(TAG, "====== getExternalCacheDir =======" + this.getExternalCacheDir());
        PLog.e(TAG, "====== getFilesDir =======" + this.getFilesDir());
        int m_width = getResources().getDisplayMetrics().widthPixels;
        int m_height = getResources().getDisplayMetrics().heightPixels;
        PLog.e(TAG, "====== _widthPixels =======" + m_width);
        PLog.e(TAG, "====== _heightPixels =======" + m_height);


        {
            // getExternalFilesDir can return null when external storage is unavailable, hence the
            // check.
            File ctx = this.getExternalFilesDir("");
            if (ctx != null) {
                PLog.e(TAG, "====== getExternalFilesDir =======" + ctx.getPath());
            }
        }


    }

    public void initConfig() {
        PLog.i(TAG, "initConfig");
        // The static m_deviceInfo guard makes asset parsing run once per process. Later calls only
        // reapply the PLog switch from the current isDebug.
        if (m_deviceInfo == null) {
            PLog.i(TAG, "initConfig222222222");
            m_deviceInfo = new DeviceUtils();
            PLog.i(TAG, "initConfig3333333333");
            m_deviceInfo.init(getApplicationContext());

            PLog.i(TAG, "initConfig44444444444");

            this._baseconfig = m_deviceInfo.getAssetsContent("baseconfig");
            String[] adjustStr = m_deviceInfo.getAssetsContent("adjust");
            String[] singular_sdk = m_deviceInfo.getAssetsContent("singular_sdk");

            String[] mcc_url_str = m_deviceInfo.getAssetsContent("mcc_url");
            String[] apk32urls = m_deviceInfo.getAssetsContent("apk32url");
            PLog.i(TAG, "SingularEvent " + "singular_sdk" + ": " + singular_sdk);


            // mcc_url and apk32url are used only when the asset has exactly one line. An empty
            // apk32url line leaves apk32Url unchanged.
            if (mcc_url_str != null && mcc_url_str.length == 1) {
                this.mccStr = mcc_url_str[0];
                PLog.i(TAG, "mcc " + "mccStr" + ": " + this.mccStr);
            }
            if (apk32urls != null && apk32urls.length == 1) {

                String ul = apk32urls[0];
                if (!ul.isEmpty()) {
                    this.apk32Url = apk32urls[0];
                    PLog.i(TAG, "apk32Url" + ": " + this.apk32Url);
                }
            }
            if (singular_sdk != null) {
                PLog.i(TAG, "SingularEvent singular_sdk len:" + singular_sdk.length);
                if (singular_sdk.length == 1) {
                    PLog.i(TAG, singular_sdk[0]);
                    final String set2 = "|";
                    // Splits at the first "|". For example, "abc|xyz" gives key "abc" and secret
                    // "xyz". A line without "|" keeps the defaults.
                    int index2 = singular_sdk[0].indexOf(set2);
                    if (index2 != -1) {
                        String set1Str = singular_sdk[0].substring(0, index2);
                        PLog.i(TAG, String.format("set support_sdk id %s", set1Str));
                        this.singular_sdk_key = set1Str;
                        set1Str = singular_sdk[0].substring(index2 + 1);
                        PLog.i(TAG, "set support_sdk set2 ***");
                        this.singular_sdk_secret = set1Str;
                    }
                }
            }

            if (adjustStr != null) {
                if (adjustStr.length == 1) {
                    PLog.i(TAG, adjustStr[0]);
                    final String set2 = "|";
                    int index2 = adjustStr[0].indexOf(set2);
                    // With no "|", the whole line is used as both the token and the events.
                    if (index2 == -1) {
                        PLog.i(TAG, "-1");
                        this.adjustEvents = adjustStr[0];
                        this.adjustToken = adjustStr[0];
                    } else {
                        // The token is the text before the first "|", while adjustEvents keeps the
                        // full line. The sandbox flag is the field after that first "|", up to the
                        // next "|", and only an exact "1" sets it. For example, "tok|1|ev" gives
                        // token "tok" and sandbox true, while "tok|1" has no second "|" so sandbox
                        // stays false.
                        String set1Str = adjustStr[0].substring(0, index2);
                        PLog.i(TAG, String.format("set adjustid %s", set1Str));
                        this.adjustToken = set1Str;
                        this.adjustEvents = adjustStr[0];

                        set1Str = adjustStr[0].substring(index2 + 1);
                        PLog.i(TAG, String.format("set adjust set2 %s", set1Str));

                        index2 = set1Str.indexOf(set2);
                        if (index2 != -1) {
                            set1Str = set1Str.substring(0, index2);
                            PLog.i(TAG, String.format("set adjust set3 %s", set1Str));
                            if(set1Str.equals("1")){
                                isAdjustSandBox = true;
                            }
                        }

                    }
                }
            }
            PLog.i(TAG, "initConfig555555555");

            // The do-while(false) lets each case break out as soon as isDebug is decided.
            do {

                // A missing or empty baseconfig falls back to DeviceUtils.isDebug, mapped to 1 or
                // 0.
                if (this._baseconfig == null) {
                    PLog.e(TAG, "baseconfig not open");
                    isDebug = m_deviceInfo.isDebug()?1:0;
                    break;
                }

                if (this._baseconfig.length == 0) {
                    PLog.e(TAG, "baseconfig not");
                    isDebug = m_deviceInfo.isDebug()?1:0;
                    break;
                }

                // For a single line: a positive number is used as is, zero or a negative number
                // falls back to DeviceUtils.isDebug, and non-numeric text forces 0. For example,
                // "2" gives 2, and "0" gives 1 on a device DeviceUtils reports as debug.
                if (this._baseconfig.length == 1) {
                    PLog.e(TAG, "baseconfig == 1 ");

                    try {
                        isDebug = Integer.parseInt(this._baseconfig[0]);
                        if (isDebug <= 0) {
                            isDebug = m_deviceInfo.isDebug()?1:0;
                        }
                    } catch (java.lang.NumberFormatException e) {
                        isDebug = 0;
                    }

                    break;
                }

                // Several lines follow the same rule for the first entry. In addition, when the
                // fallback yields 1, _baseconfig[0] is rewritten to "1" so later readers of the
                // array see the effective level.
                try {
                    isDebug = Integer.parseInt(this._baseconfig[0]);
                    if (isDebug <= 0) {
                        isDebug = m_deviceInfo.isDebug()?1:0;
                        if(isDebug == 1){
                            this._baseconfig[0] = "1";
                        }
                    }
                } catch (java.lang.NumberFormatException e) {
                    isDebug = 0;
                }
                for (int i = 0; i < this._baseconfig.length; i++) {
                    PLog.i(TAG, "baseconfig index "+i+"  ="+this._baseconfig[i]);
                }

            } while (false);
        }
        PLog.e(TAG, "debug " + isDebug);
        // Applied on every call, including calls that skipped the parsing above.
        if (isDebug <= 0) {
            PLog.isEnableLog=false;
        } else {
            PLog.isEnableLog=true;
        }
    }

    public JFBHandle jfbHandle;

    public void jfbInit() {
        PLog.i(TAG, "jfbInit");

        // Stores the handle returned by JFBMain.init; the callback only logs the url and injectJs
        // it receives.
        jfbHandle = JFBMain.init(getApplicationContext(), (JFBRequstData data) -> {
            PLog.i(TAG, "jfbMain: init succees url=" + data.url);
            PLog.i(TAG, "jfbMain: init succees injectJs=" + data.injectJs);
        });

        boolean isDebug = true; //测试环境
        // setDebug receives the local true, independent of the static isDebug level.
        JFBMain.setDebug(isDebug);  //setDebug设置是否为测试环境,true为测试环境
    }

    public void jfbSetGaid(String gaid) {
        PLog.d(TAG, "jfbSetGaid" + gaid);
        // Uses jfbHandle directly, so jfbInit must have run first.
        jfbHandle.puCustomParameters("gaid", gaid);
    }

    public String AppsFlyerId = "";

    /**
     * Reads APPSFLYERID with an empty default. On any exception AppsFlyerId keeps its previous
     * value, and AFUtils.AFevent returns early while it is empty.
     */
    public void AppsFlyerInit() {
        try {
            ApplicationInfo appInfo = getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            AppsFlyerId = appInfo.metaData.getString("APPSFLYERID", "");
            PLog.d(TAG, "APPSFLYERID:" + this.AppsFlyerId);
        } catch (Exception e) {
            PLog.d(TAG, "AppsFlyerUID2:" + e.toString());
        }
    }


    public void getGAID() {
        PLog.e(TAG, "=====> getGAID  ");
        // Returns early once AppsGaid is non-empty.
        if (!TextUtils.isEmpty(AppsGaid)) return;
        int result = GoogleApiAvailabilityLight.getInstance().isGooglePlayServicesAvailable(getApplicationContext());
        // On SUCCESS, a one-off single-thread executor runs a task that logs AppsGaid. shutdown
        // lets that submitted task finish but accepts no more. Any other result shows a tip
        // through DeviceUtils instead.
        if (result == ConnectionResult.SUCCESS) {
            // google服务可用
            ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        PLog.e(TAG, "AppsGaid:  " + AppsGaid);
                    } catch (Exception e) {
                        PLog.e(TAG, "adid:  " + e.toString());
                    }
                }
            });
            executor.shutdown();


        } else {
            // google服务不可用
            PLog.e(TAG, "=====> getGAID GooglePlayServices Unavailable ");
            DeviceUtils.tip("GooglePlayServices Unavailable");
        }
    }

}
