/*
 * Hosts the app's main screen: an exam tab and a "my" tab, switched through a bottom toolbar
 * controller, plus one-time start-up work. onCreate runs firstInit (start the service, watch
 * config changes, schedule a version check) and then postInit (find views, build the controllers,
 * register the broadcast receiver) before it may show a daily promotional web dialog. The two tab
 * controllers are held in static fields so that reloadTopicData can refresh them from outside;
 * they are set in initView and cleared in onDestroy. Broadcasts and config changes are written
 * through to ConfigWrapper or counted in Statistics, and onDestroy undoes the registrations made
 * during start-up.
 */
package com.renlalio.exam.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.ValueCallback;
import android.webkit.WebIconDatabase;
import android.webkit.WebViewDatabase;

import com.renlalio.exam.JuziApp;
import com.renlalio.exam.R;
import com.renlalio.exam.base.LemonBaseActivity;
import com.renlalio.exam.common.data.ConfigData;
import com.renlalio.exam.common.ui.CommonDialog;
import com.renlalio.exam.common.ui.TabBar;
import com.renlalio.exam.common.ui.TabViewPager;
import com.renlalio.exam.env.AppEnv;
import com.renlalio.exam.i.IConfigObserver;
import com.renlalio.exam.i.ISetUploadMsg;
import com.renlalio.exam.i.ISlideDelegate;
import com.renlalio.exam.i.IToolbarBottom;
import com.renlalio.exam.i.IWebViewClientDelegate;
import com.renlalio.exam.setting.ConfigManager;
import com.renlalio.exam.statistics.Statistics;
import com.renlalio.exam.thread.ThreadManager;
import com.renlalio.exam.update.CheckVersionTask;
import com.renlalio.exam.update.UpdateHandler;
import com.renlalio.exam.upload.UploadHandler;
import com.renlalio.exam.usercenter.UserDataManager;
import com.renlalio.exam.utils.ConfigWrapper;
import com.renlalio.exam.utils.CookieUtil;
import com.renlalio.exam.utils.FileUtils;
import com.renlalio.exam.utils.PermissionsHelper;
import com.renlalio.exam.utils.SecurityUtil;
import com.renlalio.exam.utils.SimpleLog;
import com.renlalio.exam.utils.SysUtils;
import com.renlalio.exam.view.BrowserView;
import com.renlalio.exam.view.ExamController;
import com.renlalio.exam.view.JSCallbackAction;
import com.renlalio.exam.view.MyController;
import com.renlalio.exam.view.ToolbarBottomController;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class MainActivity extends LemonBaseActivity implements IConfigObserver, View.OnTouchListener, View.OnClickListener {
    private static final String TAG = "MainActivity";

    private static final int     BLUR_RADIUS = 4;
    public static final String   SCREEN_SHOT_FILE_NAME = "browser_screen_shot";

    private JuziApp mAppRef;

    private ISlideDelegate           mSlideDelegate;
    private IWebViewClientDelegate   mWebViewClientDelegate;

    private boolean                 mInited = false;
    private Intent                  mNewIntent = null;
    private boolean                 mIsInitService = false;

    /**
     * Static so the static reloadTopicData can reach them; they are null before initView and again
     * after onDestroy, which is why every use checks for null.
     */
    private static ExamController mExamController;
    private static MyController mMyController;

    private ViewGroup mRoot;
    private View mCurrentView;
    private Bitmap mBitmap;
    private View mNewFeatureView;

    private TabBar mTabBar;

    int count = 0;

    /**
     * Day-level pattern, so two launches on the same calendar day produce equal strings and the
     * daily dialog check in onCreate treats them as the same day.
     */
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mInited = false;
        SimpleLog.d(TAG, "onCreate is call!!!");
        mAppRef = JuziApp.getInstance();
        setContentView(R.layout.activity_main);

        // A width larger than the height means the recorded size is landscape, so resetScreenSize
        // runs before anything reads the screen size during init.
        if (AppEnv.SCREEN_WIDTH > AppEnv.SCREEN_HEIGHT) {
            resetScreenSize();
        }

        // firstInit must come before postInit: the observer is registered and the service started
        // before the views and controllers exist.
        firstInit();
        postInit();

        // Touch slop is read one second later on the IO thread; until then AppEnv.MIN_SLIDING
        // keeps whatever value it already had.
        ThreadManager.postDelayedTaskToIOHandler(new Runnable() {
            @Override
            public void run() {
                ViewConfiguration vc = ViewConfiguration.get(mAppRef);
                AppEnv.MIN_SLIDING = vc.getScaledTouchSlop();
            }
        }, 1000);
        PermissionsHelper.requestPermissions(this);

        // The dialog below shows at most once per day: it runs only when the stored day differs
        // from today, and the stored day is updated only when a dialog is actually shown. If
        // nothing has been stored yet, the fixed fallback value stands in for the last shown day.
        String saveTime = SplashActivity.mSharedPreferences.getString("startAppTime", "2021-05-30");
        String todayTime = simpleDateFormat.format(new Date());
        if(!TextUtils.isEmpty(todayTime) && !TextUtils.isEmpty(saveTime) && !saveTime.equals(todayTime)){
            // The saved top tab index picks the variant. For example, index 1 with no k4_expire
            // entry in the login map shows the dialog with JSCallbackAction(4); index 0 checks
            // k1_expire instead, and any other index shows nothing.
            int select = SplashActivity.mSharedPreferences.getInt("tabBarView_top_select", 0);
            if (UserDataManager.getLogin().get("k1_expire") == null && select == 0) {
                BrowserView browserView = new BrowserView(this, new JSCallbackAction(1));
                browserView.show("/html/dialog.html?type=4", BrowserView.VIEW_STYLE.BS_FULLSCREEN, 0, 0);
                SplashActivity.mSharedPreferences.edit().putString("startAppTime", todayTime).apply();
            }
            else if (UserDataManager.getLogin().get("k4_expire") == null && select == 1) {
                BrowserView browserView = new BrowserView(this, new JSCallbackAction(4));
                browserView.show("/html/dialog.html?type=4", BrowserView.VIEW_STYLE.BS_FULLSCREEN, 0, 0);
                SplashActivity.mSharedPreferences.edit().putString("startAppTime", todayTime).apply();
            }
        }

    }

    /**
     * Logs the display metrics and three dimension resources; it has no other effect.
     */
    private void testDisplayMetrics() {
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        int width = metric.widthPixels;  // 屏幕宽度（像素）
        int height = metric.heightPixels;  // 屏幕高度（像素）
        float density = metric.density;  // 屏幕密度（0.75 / 1.0 / 1.5）
        int densityDpi = metric.densityDpi;  // 屏幕密度DPI（120 / 160 / 240）


        SimpleLog.e("DisplayMetrics", "width = " + width);
        SimpleLog.e("DisplayMetrics", "height = " + height);
        SimpleLog.e("DisplayMetrics", "density = " + density);
        SimpleLog.e("DisplayMetrics", "densityDpi = " + densityDpi);

        float test = getResources().getDimension(R.dimen.test);
        float v_w = getResources().getDimension(R.dimen.width);
        float v_h = getResources().getDimension(R.dimen.height);

        SimpleLog.e("DisplayMetrics", "test = " + test);
        SimpleLog.e("DisplayMetrics", "v_w = " + v_w);
        SimpleLog.e("DisplayMetrics", "v_h = " + v_h);
    }

    private void checkSign() {
        // 签名校验
        if (!SecurityUtil.isRight(this)) {
            ThreadManager.postTaskToUIHandler(new Runnable() {
                @Override
                public void run() {
                    showDialog();
                }
            });
        }
    }

    /**
     * The dialog is not cancelable, so only its buttons close it. Cancel dismisses it and finishes
     * the activity; OK opens the browser and leaves the dialog showing.
     */
    private void showDialog() {
        final CommonDialog mCommonDialog = new CommonDialog(this, getString(R.string.tips_alert), getString(R.string.error_sign_tip));
        mCommonDialog.setBtnCancel(getString(R.string.cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCommonDialog.dismiss();
                MainActivity.this.finish();
            }
        });
        mCommonDialog.setBtnOk(getString(R.string.go_download), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDownloadClicked();
            }
        });
        mCommonDialog.setCancelable(false);
        mCommonDialog.show();
    }

    /**
     * 打开手机浏览器
     */
    private void onDownloadClicked() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setData(Uri.parse("http://app.example/"));
        // If no default browser is found, the intent is pointed at the system resolver activity so
        // that the user can pick one; a failed start is only logged.
        ComponentName name = SysUtils.getDefaultBrowserComponentName();
        if (name == null) {
            name = new ComponentName("android", "com.android.internal.app.ResolverActivity");
        }
        intent.setComponent(name);
        try {
            startActivity(intent);
        } catch (Exception e) {
            SimpleLog.e(e);
        }
    }


    private void firstInit() {
        initService();
        initObserver();
        // WebIconDatabase is opened only on API 18 and lower.
        if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2){
            WebIconDatabase.getInstance().open(getDir("icons", MODE_PRIVATE).getPath());
        }

        checkVersion();
    }

    /**
     * Reads login.js from the app files dir and turns saving accounts off when the file is exactly
     * one byte whose value is 48, and on for any other content. A missing or unreadable file
     * (null) leaves the setting unchanged.
     */
    private void checkAcountSaveJs() {
        byte[] js = FileUtils.readFile(new File(JuziApp.getInstance().getFilesDir() + "/login.js"));
        if (js != null) {
            if (Arrays.toString(js).equals("[48]")) {
                SimpleLog.d("pwd", "setEnableSaveAccountServer(false);");
                ConfigManager.getInstance().setEnableSaveAccountServer(false);
            } else {
                SimpleLog.d("pwd", "setEnableSaveAccountServer(true);");
                ConfigManager.getInstance().setEnableSaveAccountServer(true);
            }
        }
    }

    /**
     * mInited becomes true only after views, delegate, listeners and receiver are all set up.
     */
    private void postInit() {
        initView();
        initDelegate();
        initListener();
        initReseiver();

        mInited = true;
        showNewFeature();
    }

    /**
     * Only in privacy mode: cookies are cleared, and then each kind of stored WebView data (form
     * data, HTTP auth, username/password) is cleared only if present. Any exception is logged and
     * stops the remaining steps.
     */
    private void initPrivacyMode() {
        if (ConfigManager.getInstance().isPrivacyMode()) {
            try {
                CookieUtil.clearCookie(getApplicationContext());
                if (WebViewDatabase.getInstance(getApplicationContext()).hasFormData()) {
                    WebViewDatabase.getInstance(getApplicationContext().getApplicationContext()).clearFormData();
                }
                if (WebViewDatabase.getInstance(getApplicationContext()).hasHttpAuthUsernamePassword()) {
                    WebViewDatabase.getInstance(getApplicationContext().getApplicationContext()).clearHttpAuthUsernamePassword();
                }
                if (WebViewDatabase.getInstance(getApplicationContext()).hasUsernamePassword()) {
                    WebViewDatabase.getInstance(getApplicationContext().getApplicationContext()).clearUsernamePassword();
                }
            } catch (Exception e) {
                SimpleLog.e(e);
            }
        }
    }

    private void initReseiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.renlalio.exam.action_has_downloading_task");
        filter.addAction("com.renlalio.exam.action_add_download_statistics");
        filter.addAction("com.renlalio.exam.ACTION_DOWNLOAD_FOLDER_CHANGED");
        // On API 33 and later the receiver is registered as not exported. Older versions instead
        // require senders to hold the app's own INTERNAL_BROADCAST permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mReceiver, filter, getPackageName() + ".permission.INTERNAL_BROADCAST", null);
        }
    }

    /**
     * Handles the three actions registered in initReseiver. The download flag and the download
     * root are persisted at once with commit; the statistics action counts the file by type. A
     * missing HAS_DOWNLOADING_TASK extra is stored as false.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (TextUtils.equals(intent.getAction(), "com.renlalio.exam.action_has_downloading_task")) {
                boolean hasDownload = intent.getBooleanExtra("HAS_DOWNLOADING_TASK", false);
                ConfigWrapper.put("HAS_DOWNLOADING_TASK", hasDownload);
                ConfigWrapper.commit();
            } else if (TextUtils.equals(intent.getAction(), "com.renlalio.exam.action_add_download_statistics")) {
                String fileName = intent.getStringExtra("DOWNLOAD_FILENAME");
                addStatistics(fileName);
            } else if (TextUtils.equals(intent.getAction(), "com.renlalio.exam.ACTION_DOWNLOAD_FOLDER_CHANGED")) {
                String downlaodFolderPath = intent.getStringExtra("key_down_root");
                ConfigWrapper.put("key_down_root", downlaodFolderPath);
                ConfigWrapper.commit();
            }
        }
    };

    private void checkVersion() {
        // UpdateHandler gets this activity. The check runs 1.5 s later on the network thread, and
        // onDestroy clears pending network callbacks, so a check still waiting at that point is
        // dropped.
        Handler handler = new UpdateHandler(this);
        ThreadManager.postDelayedTaskToNetworkHandler(new CheckVersionTask(handler, true), 1500);
    }

    private boolean mIsShow;
    @Override
    protected void onPause() {
        super.onPause();
        mIsShow = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Refreshes both tab controllers each time the activity becomes visible, including the
        // first start right after onCreate.
        reloadTopicData();
    }

    /**
     * Safe to call before initView or after onDestroy, since each controller is checked for null.
     */
    public static void reloadTopicData() {
        if(mExamController != null) {
            mExamController.reloadData();
        }
        if(mMyController != null){
            mMyController.dynamicData();
        }
    }

    private boolean mIsLastHome = true;
    private boolean isFirstOpen = true;

    private void initService() {
        // Guard so the service is started only once per activity instance.
        if (mIsInitService) {
            return;
        }
        startService(new Intent(this, com.renlalio.exam.service.BrowserService.class));
        mIsInitService = true;
    }



    private void initView() {
        // The ConfigData instance is not kept; only its construction runs.
        new ConfigData(mAppRef.getConfig().typeOfImgNo(), mAppRef.getConfig().isEnableNightMode(), 0);
        mRoot = (ViewGroup) findViewById(R.id.root);
        refreshFullScreenUI(AppEnv.sIsFullScreen);
        mCurrentView = findViewById(R.id.rf_exam);
        mTabBar = (TabBar) findViewById(R.id.rf_tabbar);
        // The exam controller wraps the rf_exam view, which is also the first mCurrentView, so
        // switchTab starts from the exam tab as the visible view.
        mExamController = new ExamController((TabViewPager) mCurrentView, mTabBar);
        mMyController = new MyController(findViewById(R.id.rf_my), this);
        // mToolbarBottom is an instance field initialized before onCreate runs, so it is non-null
        // when passed here.
        mToolbarBottomController = new ToolbarBottomController(this, mToolbarBottom);
    }

    private void initListener() {
    }

    private void initObserver() {
        mAppRef.getConfig().registerObserver(this);
    }

    private void initDelegate() {
    }

    @Override
    protected void onDestroy() {
        // The main_complete broadcast is sent first, before any teardown.
        Intent intent = new Intent("com.renlalio.exam.main_complete");
        intent.putExtra("com.renlalio.exam.main_complete", 0);
        JuziApp.getInstance().sendBroadcast(intent);

        SimpleLog.d("TabViewManager","onDestroy");
        ThreadManager.destroy();
        try {
            // Removal errors are swallowed so the rest of the teardown still runs.
            mRoot.getViewTreeObserver().removeGlobalOnLayoutListener(globalLayoutListener);
        } catch (Throwable e) {
        }

        FileUtils.dismissFileUploadHandler();
        FileUtils.resetFileUploadHandler();

        mAppRef.getConfig().unregisterObserver(this);

        if (mToolbarBottomController != null) {
            mToolbarBottomController.destroy();
        }
        // Clearing the static controllers stops them from outliving this activity and makes
        // reloadTopicData a no-op.
        mExamController = null;
        mMyController = null;

        if (mBitmap != null && ! mBitmap.isRecycled()) {
            mBitmap.recycle();
        }

        if (mReceiver != null) {
            // Errors from unregistering are swallowed, e.g. if the receiver was never registered.
            try {
                unregisterReceiver(mReceiver);
            } catch (Throwable e) {
            }
        }
        ThreadManager.getNetworkHandler().removeCallbacksAndMessages(null);

        SimpleLog.d(TAG, "MainActivity destoryed!");

        JSCallbackAction.clearList();//清除jsCallback
        super.onDestroy();
    }

    /**
     * Only float_enable_local and HIDE_IM trigger work; the night-mode and privacy keys are
     * matched but do nothing. A null key would throw, because equals is called on it.
     */
    @Override
    public void notifyChanged(String key, boolean value) {
        if (key.equals("ENABLE_NIGHT_MODE")) {
        } else if (key.equals("PRIVACY_MODE")) {
        } else if (key.equals("float_enable_local")) {
            notifyFloatViewContrller();
        } else if (key.equals("HIDE_IM")) {
            hideIM();
        }
    }

    protected void callShareUtil() {
    }

    @Override
    public void notifyChanged(String key, String value) {
    }

    @Override
    public void notifyChanged(String key, int value) {
        if (key.equals("FONT_SIZE")) {
            Runnable r = new Runnable() {

                @Override
                public void run() {

                }
            };
            ThreadManager.postTaskToUIHandler(r);
        } else if (key.equals("SEARCH_ENGINE")) {
        }
    }

    private void notifyFloatViewContrller() {

    }

    private void notifyPrivacyMode(boolean privacyMode) {
    }

    private void refreshFullScreenUI(boolean isFullScreen) {
        // Runs only on API 19 and later, and only while the status bar height is unknown (0). It
        // tries three sources in order: the window's visible frame top, the cached config value,
        // then SysUtils. The first non-zero value wins and is cached. Example: a frame top of 72
        // sets and stores 72; a frame top of 0 with a cached value of 72 reuses 72 without writing
        // it again.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2 && AppEnv.STATUS_BAR_HEIGHT == 0) {
            Rect frame = new Rect();
            ((Activity) mRoot.getContext()).getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
            if (frame.top != 0) {
                AppEnv.STATUS_BAR_HEIGHT = frame.top;
                ConfigWrapper.put("STATUS_BAR_HEIGHT", AppEnv.STATUS_BAR_HEIGHT);
                ConfigWrapper.commit();
            } else {
                int height = ConfigWrapper.get("STATUS_BAR_HEIGHT", 0);
                if (height != 0) {
                    AppEnv.STATUS_BAR_HEIGHT = height;
                } else {
                    height = SysUtils.getStatusHeight(this);
                    if (height != 0) {
                        AppEnv.STATUS_BAR_HEIGHT = height;
                        ConfigWrapper.put("STATUS_BAR_HEIGHT", AppEnv.STATUS_BAR_HEIGHT);
                        ConfigWrapper.commit();
                    }
                }
            }
        }

        isFirstOpen = false;
    }

    public void forceReloadBlurScreenShot() {
        long start = System.currentTimeMillis();
        long end = System.currentTimeMillis();
        SimpleLog.d(TAG, "Blur time:" + String.valueOf(end - start));
    }

    @Override
    public void onBackPressed() {
        // Goes through finish so that the back key also plays the slide-out animation.
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        // overridePendingTransition is called right after finish so that this exit uses the slide
        // animations.
        overridePendingTransition(R.anim.slide_in_from_left, R.anim.slid_out_to_right);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            SimpleLog.d(TAG, "当前屏幕为横屏");
        } else {
            SimpleLog.d(TAG, "当前屏幕为竖屏");
        }
    }

    private boolean isLandscape() {
        return AppEnv.SCREEN_WIDTH > AppEnv.SCREEN_HEIGHT;
    }

    /**
     * Events are forwarded to the toolbar controller, which must already exist (created in
     * initView). DOWN is always consumed so that MOVE and UP follow; for UP and MOVE the
     * controller decides. Other actions return false.
     */
    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        boolean result = false;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                result = true;
                SimpleLog.i(TAG, "ACTION_DOWN");
                mToolbarBottomController.handleActionDown(ev);
                break;

            case MotionEvent.ACTION_UP:
                SimpleLog.i(TAG, "ACTION_UP");
                result = mToolbarBottomController.handleActionUp(ev);
                break;

            case MotionEvent.ACTION_MOVE:
                result = mToolbarBottomController.handleActionMove(ev);
                break;
        }
        return result;
    }

    private void addStatistics(String fileName) {
        // Every download counts toward a23, and known types also count their own key. Example: an
        // APK increments a24 and then a23, while an unrecognized type increments only a23.
        int type = FileUtils.getFileType(fileName);
        switch (type) {
            case FileUtils.TYPE_APK:
                Statistics.plusOnceStatistics("a24");
                break;
            case FileUtils.TYPE_VIDEO:
                Statistics.plusOnceStatistics("a27");
                break;
            case FileUtils.TYPE_AUDIO:
                Statistics.plusOnceStatistics("a25");
                break;
            case FileUtils.TYPE_IMAGE:
                Statistics.plusOnceStatistics("a26");
                break;
            case FileUtils.TYPE_DOCUMENT:
                Statistics.plusOnceStatistics("a28");
                break;
            case FileUtils.TYPE_ARCHIVE:
                Statistics.plusOnceStatistics("a29");
                break;
        }
        Statistics.plusOnceStatistics("a23");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only the upload request code is routed. The handler is reset after it is used, so a
        // later result cannot reach a stale handler.
        if (requestCode == UploadHandler.REQUEST_CODE) {
            UploadHandler fileHandler = FileUtils.getFileUploadHandler();
            if (fileHandler != null) {
                fileHandler.onActivityResult(requestCode, resultCode, intent);
                FileUtils.resetFileUploadHandler();
            }
        }
        SimpleLog.e("", "requestCode = " + requestCode);
        SimpleLog.e("", "resultCode = " + resultCode);
    }

    public void showNewFeature() {
        if (JuziApp.getInstance().isApkUpdate()) {
            if ("1.1.1.1005".compareTo(JuziApp.getInstance().getLastRunVersion()) > 0) {
            }
        }
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Compares the root view height with the visible frame height. Example: root height 2000 with
     * a frame from 72 to 2000 gives 72, not above a 72-pixel status bar, so the keyboard counts as
     * closed; if the frame bottom drops to 1200, the result is 872 and the keyboard counts as
     * open.
     */
    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            Rect r = new Rect();
            mRoot.getWindowVisibleDisplayFrame(r);
            int screenHeight = mRoot.getRootView().getHeight();
            // r.bottom is the position above soft keypad or device button.
            // if keypad is shown, the r.bottom is smaller than that before.
            int keypadHeight = screenHeight - (r.bottom - r.top);
            if (keypadHeight > AppEnv.STATUS_BAR_HEIGHT) {
                // keyboard is opened
            }
        }
    };

    @Override
    public boolean dispatchTouchEvent(MotionEvent mv) {
        return super.dispatchTouchEvent(mv);
    }


    private void sendAddressMenuUMStat(String type) {
        // Empty or null types are not sent.
        if (TextUtils.isEmpty(type)) {
            return;
        }
        SimpleLog.d(TAG, "sendUMStat---type:" + type);
        Map<String, String> map_value = new HashMap<String, String>();
        map_value.put("address_menu_type", type);
        Statistics.sendEventStatis("address_menu", map_value);

    }



    private ToolbarBottomController mToolbarBottomController;

    /**
     * Tab switches start from LAYOUT_FULLSCREEN: the exam tab adds a light status bar and the "my"
     * tab adds LAYOUT_STABLE. An unknown button id returns without any change.
     */
    private IToolbarBottom mToolbarBottom = new IToolbarBottom() {
        @Override
        public void switchTab(int btnID) {
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            View vPrev = mCurrentView;
            switch (btnID) {
                case R.id.btn_tb_exam:
                    mCurrentView = mExamController.getView();
                    option |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                    break;
                case R.id.btn_tb_my:
                    mCurrentView = mMyController.getView();
                    option |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
                    break;

                default:
                    return;
            }
            // Visibility and system UI flags change only when the target view differs from the
            // current one, so tapping the active tab does nothing.
            if (mCurrentView != vPrev) {
                mCurrentView.setVisibility(View.VISIBLE);
                mCurrentView.requestLayout();
                vPrev.setVisibility(View.GONE);
                getWindow().getDecorView().setSystemUiVisibility(option);
            }
        }

        @Override
        public void goShare() {
            callShareUtil();
        }

        @Override
        public void switchNightMode() {
        }

        @Override
        public void goSkinCenter() {
            openSkinCenter();
        }
    };

    private void openSkinCenter() {
    }

    private ISetUploadMsg mSetUploadMsg = new ISetUploadMsg() {

        @Override
        public void SetUploadMsg(ValueCallback<Uri> UploadMsg) {
            // Opens a chooser for openable image content with request code 1020.
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("image/*");
            startActivityForResult(Intent.createChooser(i, getString(R.string.choose_file)), 1020);
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The helper handles the result before the framework's default handling runs.
        PermissionsHelper.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
