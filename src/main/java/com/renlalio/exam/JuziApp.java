/*
 * Sets up app-wide state when each process starts, choosing the work by the current process name.
 * The main process, whose name equals the package name, gets crash handling, settings, private
 * folders, first-run and update detection, the channel id, thread pools with startup tasks, screen
 * sizes and a connectivity receiver; the download, crash and service processes each get a smaller
 * subset. Results land partly in static AppEnv fields and partly in instance fields read through
 * getters. Connectivity changes become app-specific broadcasts tagged with the sending process,
 * and storage helpers pick phone and removable volume paths from the system's volume list.
 */
package com.renlalio.exam;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.renlalio.exam.crashhandler.CrashHandler;
import com.renlalio.exam.crashhandler.CrashUploadTask;
import com.renlalio.exam.download_refactor.DownloadManager;
import com.renlalio.exam.download_refactor.netstatus_manager.NetStatusManager;
import com.renlalio.exam.download_refactor.ui.DownloadDataPersistence;
import com.renlalio.exam.download_refactor.ui.DownloadNotify;
import com.renlalio.exam.download_refactor.util.PathResolver;
import com.renlalio.exam.env.AppEnv;
import com.renlalio.exam.service.AssertService;
import com.renlalio.exam.setting.ConfigManager;
import com.renlalio.exam.shortcut.ParseConfig;
import com.renlalio.exam.thread.ThreadManager;
import com.renlalio.exam.update.CheckVipTask;
import com.renlalio.exam.usercenter.LoginTask;
import com.renlalio.exam.usercenter.UserDataManager;
import com.renlalio.exam.utils.ConfigWrapper;
import com.renlalio.exam.utils.DensityUtil;
import com.renlalio.exam.utils.ReflectionHook;
import com.renlalio.exam.utils.SimpleLog;
import com.renlalio.exam.utils.SysUtils;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

public class JuziApp extends Application {

    /**
     * Name of an empty file in the private files directory whose presence means the app has run
     * before.
     */
    private static final String FIRST_RUN_MARKER = "first_run";


    /**
     * Process-name suffixes that tell the secondary processes apart; they are matched with
     * contains, while the main process is matched by exact equality with the package name.
     */
    private static final String SERVICE_PROCESS_POSTFIX = ":service";
    private static final String DOWNLOAD_PROCESS_POSTFIX = ":DownloadService";

    private static final String CRASH_PROCESS_POSTFIX = "crashhandler";


    // current process name
    private static String sRuntimeProcessName;
    /**
     * Set in onCreate, so getInstance returns null and getAppContext throws NullPointerException
     * if called earlier.
     */
    private static JuziApp sInstance;

    private ConfigManager mConfigManager;

    private String mSaveDirPath;
    private String mDownloadPath;
    private String mUpdatePath;
    private String mCrashFilePath;

    /**
     * Starts true and is only recomputed in the main process, so other processes always report a
     * first run.
     */
    private boolean mIsFirstRun = true;
    private boolean mIsApkUpdated = false;
    /**
     * Stays null unless apkUpdateCheck ran, which happens only in the main process on a non-first
     * run.
     */
    private String mLastVersion;


    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before initApp so that code reached during initialisation can already use
        // getInstance and getAppContext.
        sInstance = JuziApp.this;

        initApp();
    }

    @Override
    public void onTerminate() {
        ThreadManager.destroy();
        super.onTerminate();
    }

    private void initApp() {
        sRuntimeProcessName = SysUtils.getCurrentProcessName();

        // The branches are exclusive; a process whose name matches none of them only gets the
        // accessibility hook at the end.
        if (sRuntimeProcessName.equals(getApplicationInfo().packageName)) {
            // crash
            final CrashHandler crashHandler = CrashHandler.getInstance();
            crashHandler.init(this);

            // init setting manager
            ConfigWrapper.initializeServicePref(this);
            mConfigManager = ConfigManager.getInstance();
            mConfigManager.init();


            // Runs before the network tasks are posted, because the delayed crash upload reads
            // mCrashFilePath set here.
            createAppDir();


            // first run
            mIsFirstRun = firstRunCheck();
            // apk update
            if (!mIsFirstRun) {
                mIsApkUpdated = apkUpdateCheck();
            }

            // An empty stored channel id triggers a one-time read of the "cid" manifest meta-data
            // value, which is then persisted.
            String cid = mConfigManager.getChannelId();
            if (cid.isEmpty()) {

                try {
                    ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
                    // A missing meta-data bundle or missing "cid" key throws here and is caught
                    // below; the finally block then stores whatever AppEnv.CHANNEL_ID already
                    // holds.
                    AppEnv.CHANNEL_ID = appInfo.metaData.get("cid").toString();
                } catch (NumberFormatException e) {
                    SimpleLog.e(e);
                } catch (PackageManager.NameNotFoundException e) {
                    SimpleLog.e(e);
                } catch (Exception e) {
                    SimpleLog.e(e);

                } finally {
                    mConfigManager.setChannelId(AppEnv.CHANNEL_ID);
                }

            } else {
                AppEnv.CHANNEL_ID = mConfigManager.getChannelId();
            }

            // Must come after apkUpdateCheck, which compares the current version with the stored
            // one; writing first would make every launch look like a non-update.
            mConfigManager.setLastRunVersion(SysUtils.getAppVer());


            // Initialises the thread handlers before the two calls below post work to the IO and
            // network handlers.
            ThreadManager.init();


            initTaskOnIoThread();
            initTaskOnNetworkThread(mIsFirstRun, mIsApkUpdated);

            initScreenSize();

            // Pixel thresholds derived from 20 and 100 density-independent pixels, so the same
            // physical distance is used on screens of any density.
            AppEnv.MIN_SLIDE_BORDER = DensityUtil.dip2px(JuziApp.this, 20);
            AppEnv.MIN_SLIDE_OFF_SET = DensityUtil.dip2px(JuziApp.this, 100);

            AppEnv.sIsFullScreen = ConfigManager.getInstance().isFullScreen();


            AppEnv.sIsShownSlideGuide = ConfigManager.getInstance().isShownSlideGuide();
            AppEnv.sIsShownEditLogoGuide = ConfigManager.getInstance().isShownEditlogoGuide();


            initCommonReciever();
            initSkinLoader();


        } else if (sRuntimeProcessName.contains(DOWNLOAD_PROCESS_POSTFIX)) {
            mConfigManager = ConfigManager.getInstance();
            mConfigManager.init();
            final CrashHandler crashHandler = CrashHandler.getInstance();
            crashHandler.init(this);
            initScreenSize();
            createAppDir();

            initReciever();

            initSkinLoader();
        } else if (sRuntimeProcessName.contains(CRASH_PROCESS_POSTFIX)) {


            mConfigManager = ConfigManager.getInstance();

        } else if (sRuntimeProcessName.contains(SERVICE_PROCESS_POSTFIX)) {

            SimpleLog.d("AutoRun", "Receiver");
            ConfigWrapper.initializeServicePref(this);
            mConfigManager = ConfigManager.getInstance();
            String cid = mConfigManager.getChannelId();
            if (cid.isEmpty()) {
                mConfigManager.setChannelId(AppEnv.CHANNEL_ID);
            }


        }


        // Runs in every process; any Throwable from the hook is swallowed so startup continues
        // regardless.
        try {
            ReflectionHook.hookAccessibilityManager(this);
        } catch (Throwable e) {
        }
    }


    private void initDownload() {
        //下载
        DownloadManager.getInstance().init(JuziApp.this);

        PathResolver.initialize();
        //下载状态接收器
        NetStatusManager.getInstance().init(JuziApp.this, com.renlalio.exam.download_refactor.util.ThreadManager.getHandler(0));
        NetStatusManager.getInstance().addObserver(DownloadManager.getInstance());

        DownloadManager.getInstance().addObserver(new DownloadNotify());

        DownloadManager.getInstance().addObserver(new DownloadDataPersistence());

    }

    private void initReciever() {
        // Mirrors settings changes announced by broadcast into this process's ConfigManager, and
        // reports connectivity changes tagged as coming from the download process.
        BroadcastReceiver mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (TextUtils.equals(action, "com.renlalio.exam.ACTION_SCREEN_LOCKED")) {
                    SimpleLog.e("APP", "ACTION_SCREEN_LOCKED");
                    // A broadcast without the extra counts as disabled.
                    boolean isEnabled = intent.getBooleanExtra("ENABLE_SCREEN_LOCK", false);
                    ConfigManager.getInstance().setEnableScreenLock(isEnabled);

                } else if (TextUtils.equals(action, "com.renlalio.exam.ACTION_FULL_SCREEN_CHANGED")) {
                    SimpleLog.e("APP", "ACTION_FULL_SCREEN_CHANGED");
                    boolean isEnabled = intent.getBooleanExtra("ENABLE_FULL_SCREEN", false);
                    ConfigManager.getInstance().setEnableFullScreen(isEnabled);

                } else if (TextUtils.equals(action, ConnectivityManager.CONNECTIVITY_ACTION)) {
                    SimpleLog.e("APP", ConnectivityManager.CONNECTIVITY_ACTION);
                    handleNetworkChanged("download");
                }

            }

        };

        final IntentFilter filter = new IntentFilter();

        filter.addAction("com.renlalio.exam.ACTION_SCREEN_LOCKED");
        filter.addAction("com.renlalio.exam.ACTION_FULL_SCREEN_CHANGED");
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(mReceiver, filter);
    }

    private void initCommonReciever() {
        // Main-process receiver: only connectivity changes are handled, and they are tagged as
        // coming from the main process.
        BroadcastReceiver mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (TextUtils.equals(action, ConnectivityManager.CONNECTIVITY_ACTION)) {
                    SimpleLog.e("APP", ConnectivityManager.CONNECTIVITY_ACTION);
                    handleNetworkChanged("main");
                }

            }

        };

        final IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(mReceiver, filter);


    }

    /**
     * Reads the mobile and Wi-Fi network infos and logs their state; an app broadcast carrying the
     * key_process extra is sent only when both infos exist. Both disconnected sends
     * network_un_connect; otherwise mobile takes precedence, so with both connected the result is
     * network_gprs_connect, and network_wifi_connect is sent only when Wi-Fi alone is connected.
     */
    private void handleNetworkChanged(String prosess) {
        final ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        final NetworkInfo gprs = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        final NetworkInfo wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);


        // When only one network type exists, the branches below only log and no broadcast is sent.
        if (gprs == null && wifi == null) {
            SimpleLog.e("NetWorkChangedReceiver", sRuntimeProcessName + "gprs && wifi == null");
        } else {
            if (gprs == null && wifi != null) {

                if (!wifi.isConnected()) {
                    SimpleLog.e("NetWorkChangedReceiver__only_wifi", sRuntimeProcessName + "只有wifi类型  " + "网络已断开");
                } else {
                    SimpleLog.e("NetWorkChangedReceiver__only_wifi", sRuntimeProcessName + "只有wifi类型   " + "网络已连接");
                }
            }

            if (wifi == null && gprs != null) {

                if (!gprs.isConnected()) {
                    SimpleLog.e("NetWorkChangedReceiver__only_gprs", sRuntimeProcessName + "只有gprs类型  " + "网络已断开");
                } else {
                    SimpleLog.e("NetWorkChangedReceiver__only_gprs", sRuntimeProcessName + "只有gprs类型  " + "网络已连接");
                }

            }

            if (gprs != null && wifi != null) {
                if (!gprs.isConnected() && !wifi.isConnected()) {
                    SimpleLog.e("NetWorkChangedReceiver", sRuntimeProcessName + "wifi和gprs  " + "网络已断开");
                    Intent intent = new Intent("com.renlalio.exam.network_un_connect");
                    intent.putExtra("key_process", prosess);
                    sendBroadcast(intent);
                } else if (gprs.isConnected()) {
                    SimpleLog.e("NetWorkChangedReceiver", sRuntimeProcessName + "wifi和gprs  " + "gprs网络已连接");
                    Intent intent = new Intent("com.renlalio.exam.network_gprs_connect");
                    intent.putExtra("key_process", prosess);
                    sendBroadcast(intent);
                    if (TextUtils.equals(prosess, "main")) {


                    }
                } else if (wifi.isConnected()) {
                    SimpleLog.e("NetWorkChangedReceiver", sRuntimeProcessName + "wifi和gprs  " + "wifi网络已连接");
                    Intent intent = new Intent("com.renlalio.exam.network_wifi_connect");
                    intent.putExtra("key_process", prosess);
                    sendBroadcast(intent);

                    if (TextUtils.equals(prosess, "main")) {

                    }
                }
            }

        }

    }

    /**
     * Stores the display size in pixels for the current orientation into AppEnv.
     */
    private void initScreenSize() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        AppEnv.SCREEN_WIDTH = dm.widthPixels;
        AppEnv.SCREEN_HEIGHT = dm.heightPixels;

        SimpleLog.e("", "AppEnv.SCREEN_WIDTH == " + AppEnv.SCREEN_WIDTH);
    }


    private void initTaskOnIoThread() {
        // Runs synchronously on the calling thread; only the work inside the posted Runnable moves
        // to the IO handler.
        UserDataManager.initData();

        ThreadManager.postTaskToIOHandler(new Runnable() {

            @Override
            public void run() {
                AssertService.reset(false);


                initShortcutData();


            }
        });


    }

    /**
     * The parameters are captured as final but are not read by any of the posted tasks.
     */
    private void initTaskOnNetworkThread(final boolean isFirstRun, final boolean isUpdate) {
        ThreadManager.postTaskToNetworkHandler(new Runnable() {
            @Override
            public void run() {
                LoginTask.checkToken();


            }


        });

        // Token check and VIP check are posted immediately to the network handler, in that order.
        ThreadManager.postTaskToNetworkHandler(new CheckVipTask());

        // Crash files are uploaded 3 * 1000 = 3000 ms after posting, using the crash folder
        // created by createAppDir.
        ThreadManager.postDelayedTaskToNetworkHandler(new Runnable() {
            @Override
            public void run() {
                CrashUploadTask task = new CrashUploadTask(null, null, getAppContext(), true);

                task.execute(mCrashFilePath);

            }
        }, 3 * 1000);


    }

    /**
     * Builds four folders under the app's private files directory, each path except the base
     * ending in a separator, e.g. "<files>/exam_download/". Paths stay null in processes that
     * never call this method.
     */
    private void createAppDir() {
        mSaveDirPath = getFilesDir().getAbsolutePath();
        createDir(mSaveDirPath);

        mDownloadPath = mSaveDirPath + File.separator + DownloadPath.EXAM_DOWNLOAD + File.separator;
        createDir(mDownloadPath);

        mUpdatePath = mSaveDirPath + File.separator + DownloadPath.EXAM_UPDATE + File.separator;
        createDir(mUpdatePath);

        mCrashFilePath = mSaveDirPath + File.separator + DownloadPath.EXAM_CRASH + File.separator;
        createDir(mCrashFilePath);
    }


    /**
     * 获得手机存储路径 (内存)
     *
     * @return 手机内存路径
     */
    public String getPhoneStorage() {
        // Starts from primary external storage when mounted and falls back to the private files
        // directory otherwise.
        String state = Environment.getExternalStorageState();

        String phoneStorage = null;
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            phoneStorage = Environment.getExternalStorageDirectory().toString();
        } else {
            phoneStorage = JuziApp.this.getFilesDir().toString();
        }

        boolean isRemovable = Environment.isExternalStorageRemovable();

        // A non-removable primary volume is taken as phone storage as is.
        if (!isRemovable) {
            SimpleLog.d("Juzi", "手机存储 == = " + phoneStorage);
        } else {

            // 获取所有扩展卡路径信息
            String[] paths = getStorageDirectorys();
            if (paths != null) {
                for (int i = 0; i < paths.length; i++) {
                    boolean writeAble = new File(paths[i]).canWrite();
                    SimpleLog.e("", "paths[" + i + "] == " + paths[i]);
                    if (writeAble) {
                        if (!TextUtils.equals(phoneStorage, paths[i])) {
                            phoneStorage = paths[i];
                            break;
                        }
                    }
                }
            }

            SimpleLog.d("Juzi", "手机存储 == = " + phoneStorage);


        }


        return phoneStorage;
    }

    /**
     * Returns the removable storage path, or null if none is found.
     */
    public String getSDCardStorage() {
        String sdCardStorage = null;
        String phoneStory = null;
        String state = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(state)) {
            sdCardStorage = Environment.getExternalStorageDirectory().toString();
        }

        // A removable primary volume is returned directly, and is null when that volume is not
        // mounted.
        boolean isRemovable = Environment.isExternalStorageRemovable();

        if (isRemovable) {
            SimpleLog.d("Juzi", "SDCard存储 == = " + sdCardStorage);
        } else {
            // 获取所有扩展卡路径信息
            phoneStory = sdCardStorage;
            sdCardStorage = null;
            String[] paths = getStorageDirectorys();
            if (paths != null) {
                for (int i = 0; i < paths.length; i++) {
                    boolean writeAble = new File(paths[i]).canWrite();
                    SimpleLog.e("", "paths[" + i + "] == " + paths[i]);
                    if (writeAble) {
                        if (!TextUtils.equals(phoneStory, paths[i])) {
                            sdCardStorage = paths[i];

                            break;
                        }
                    }
                }
            }

            SimpleLog.d("Juzi", "SDCard存储 == = " + sdCardStorage);
        }

        return sdCardStorage;
    }

    /*
     *获得默认下载文件夹路径
     * 取手机存储
     */
    public String getDefaultDownloadFolder() {
        StringBuffer buff = new StringBuffer();
        // For example "<phone storage>/renlalio/exam_download/". The folder is created on each
        // call.
        String defaultDirPath = buff.append(getPhoneStorage())
                .append(File.separator).append(DownloadPath.YUAN_FANG)
                .append(File.separator).append(DownloadPath.EXAM_DOWNLOAD)
                .append(File.separator).toString();

        createDir(defaultDirPath);

        return defaultDirPath;

    }


    /**
     * 获取所有扩展卡路径信息
     */
    public String[] getStorageDirectorys() {

        // Calls StorageManager.getVolumePaths through reflection; every exception is printed and
        // turned into a null return, so callers must handle null.
        StorageManager mStorageManager = (StorageManager) getSystemService(Context.STORAGE_SERVICE); // 获得StorageManager
        String[] paths = null;
        try {
            paths = (String[]) mStorageManager.getClass().getMethod("getVolumePaths").invoke(mStorageManager);
            return paths;


        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }


    /**
     * Uses mkdirs so missing parent folders are created too; the boolean result is ignored, so a
     * failed creation is silent, and an existing entry of any kind is left untouched.
     */
    public void createDir(String path) {
        File folder = new File(path);
        if (!folder.exists()) {
            folder.mkdirs();
        }
    }


    public static JuziApp getInstance() {
        return sInstance;
    }


    /**
     * Throws NullPointerException if used before onCreate has stored the instance.
     */
    public static final Context getAppContext() {
        return sInstance.getApplicationContext();
    }


    public ConfigManager getConfig() {
        return mConfigManager;
    }


    public String getDownloadPath() {

        return mDownloadPath;
    }

    public String getUpdatePath() {
        return mUpdatePath;
    }

    public String getCrashFilePath() {
        return this.mCrashFilePath;
    }


    private void initShortcutData() {
        // Shortcut data is parsed only when a file named "config" exists in
        // ParseConfig.sFolderPath; otherwise nothing happens.
        File file = new File(ParseConfig.sFolderPath + File.separator + "config");
        if (file.exists()) {
            ParseConfig.parseData();
        }

    }


    /**
     * 检查是否是第一次运行APP，如果是第一次返回True，否则返回False
     */
    private boolean firstRunCheck() {
        // Creates the marker on the first check, so later launches report false.
        File marker = new File(getFilesDir().toString() + "/" + FIRST_RUN_MARKER);

        boolean isFirstRun;

        if (marker.exists()) {
            // 不是第一次运行app
            isFirstRun = false;
        } else {
            try {
                // 是第一次运行app, 创建标识文件
                marker.createNewFile();
            } catch (IOException e) {
                SimpleLog.e(e);
            }
            isFirstRun = true;
        }

        return isFirstRun;
    }

    /**
     * 检测更新，如果是首次启动此版本，返回true，否则返回false
     */
    private boolean apkUpdateCheck() {

        mLastVersion = ConfigManager.getInstance().getLastRunVersion();

        // Also returns true when no last-run version was stored yet.
        return !SysUtils.getAppVer().equals(mLastVersion);
    }

    /**
     * 是否是第一次运行
     */
    public boolean isFirstRun() {
        return mIsFirstRun;
    }

    /**
     * 是否是更新后第一次运行
     */
    public boolean isApkUpdate() {
        return mIsApkUpdated;
    }

    /**
     * 获取上次启动版本号
     */
    public String getLastRunVersion() {
        return mLastVersion;
    }

    /**
     * Overrides the value computed at startup for all later isFirstRun callers in this process.
     */
    public void setFirstRun(boolean isFirstRun) {
        mIsFirstRun = isFirstRun;
    }


    private static final String SKIN_ASSET_PREFIX = "skin_";
    private static final String SKIN_ASSET_POSTFIX = ".skin";

    public void initSkinLoader() {

    }

    private void loadSkin(File file) {
    }


    public String getSkinFilePath(int result) {


        String path = "";


        return path;
    }

    public String getSkinFilePathAsset(int result) {


        // Builds an asset name from the number, e.g. 3 gives "skin_3.skin".
        String path = SKIN_ASSET_PREFIX + result + SKIN_ASSET_POSTFIX;


        return path;
    }

    /**
     * Folder names used under the private files directory; YUAN_FANG is the top-level folder used
     * by getDefaultDownloadFolder under phone storage.
     */
    private static final class DownloadPath {
        private static final String EXAM_DOWNLOAD = "exam_download";
        private static final String EXAM_UPDATE = "exam_update";
        public static final String YUAN_FANG = "renlalio";
        private static final String EXAM_CRASH = "exam_crash";

    }

    /**
     * Returns the private files directory set by createAppDir, or null in processes that never
     * call it.
     */
    public String getDownloadDataDirPath() {
        return this.mSaveDirPath;
    }

}
