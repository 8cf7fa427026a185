package com.renlalio.exam;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;

import com.renlalio.exam.env.AppEnv;
import com.renlalio.exam.i.IConfigObserver;
import com.renlalio.exam.service.AssertService;
import com.renlalio.exam.setting.ConfigManager;
import com.renlalio.exam.thread.ThreadManager;
import com.renlalio.exam.usercenter.UserDataManager;
import com.renlalio.exam.utils.ConfigWrapper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class JuziAppTest {
    /** JuziApp started in another process: Robolectric's process name is set before JuziApp.onCreate reads it. */
    public static class ServiceApp extends JuziApp {
        public void onCreate() { ShadowApplication.setProcessName(getPackageName() + ":service"); super.onCreate(); }
    }
    public static class DownloadApp extends JuziApp {
        public void onCreate() { ShadowApplication.setProcessName(getPackageName() + ":DownloadService"); super.onCreate(); }
    }
    public static class CrashApp extends JuziApp {
        public void onCreate() { ShadowApplication.setProcessName(getPackageName() + ":crashhandler"); super.onCreate(); }
    }

    private JuziApp app;
    private File files;

    @Before
    public void setUp() {
        Support.server();
        app = JuziApp.getInstance();
        files = app.getFilesDir();
    }

    private static void idleIoThread() {
        AtomicBoolean done = new AtomicBoolean();
        ThreadManager.postTaskToIOHandler(() -> done.set(true));
        Support.idleUntil(done::get);
    }

    @Test
    public void firstSecondAndUpdatedStart() {
        assertTrue(app.isFirstRun());
        assertTrue(new File(files, "first_run").exists());
        assertEquals("v1", AppEnv.CHANNEL_ID);
        assertEquals("v1", ConfigManager.getInstance().getChannelId());
        assertEquals("1.0.0", ConfigManager.getInstance().getLastRunVersion());
        for (String dir : new String[]{"exam_download", "exam_update", "exam_crash"})
            assertTrue(dir, new File(files, dir).isDirectory());
        idleIoThread();
        assertTrue(new File(AssertService.file_db).length() > 0);
        assertTrue(new File(AssertService.path_root, "img/1/exam_banner.png").exists());
        assertEquals(13, UserDataManager.getInstance(1).getTopic().size());

        ConfigManager.getInstance().setChannelId("c2");
        ConfigWrapper.put("login", "{\"token\":\"t1\",\"nick\":\"n\"}");
        ConfigWrapper.commit();
        app.onCreate();
        assertFalse(app.isFirstRun());
        assertFalse(app.isApkUpdate());
        assertEquals("c2", AppEnv.CHANNEL_ID);
        assertEquals("n", UserDataManager.getLogin().getAsString("nick"));

        ConfigManager.getInstance().setLastRunVersion("0.9");
        app.onCreate();
        assertTrue(app.isApkUpdate());
        assertEquals("0.9", app.getLastRunVersion());
        assertEquals("1.0.0", ConfigManager.getInstance().getLastRunVersion());
    }

    private List<Intent> network(NetworkInfo gprs, NetworkInfo wifi) {
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, gprs);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(app).clearBroadcastIntents();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Support.settle(50);
        List<Intent> sent = new ArrayList<>(shadowOf(app).getBroadcastIntents());
        sent.removeIf(i -> !i.getAction().contains(".network_")); // the start's vip_complete may come too
        return sent;
    }

    private static NetworkInfo info(int type, boolean connected) {
        return ShadowNetworkInfo.newInstance(connected ? DetailedState.CONNECTED : DetailedState.DISCONNECTED,
                type, 0, true, connected);
    }

    private static String sent(List<Intent> intents) {
        assertEquals(1, intents.size());
        return intents.get(0).getAction().replace("com.renlalio.exam.network_", "") + "/" + intents.get(0).getStringExtra("key_process");
    }

    @Test
    public void connectivityBroadcastsInMainProcess() {
        NetworkInfo gprsOn = info(ConnectivityManager.TYPE_MOBILE, true), gprsOff = info(ConnectivityManager.TYPE_MOBILE, false);
        NetworkInfo wifiOn = info(ConnectivityManager.TYPE_WIFI, true), wifiOff = info(ConnectivityManager.TYPE_WIFI, false);
        assertEquals("un_connect/main", sent(network(gprsOff, wifiOff)));
        assertEquals("gprs_connect/main", sent(network(gprsOn, wifiOn)));
        assertEquals("wifi_connect/main", sent(network(gprsOff, wifiOn)));
        assertTrue(network(null, wifiOn).isEmpty());
        assertTrue(network(gprsOn, null).isEmpty());
    }

    @Test
    @Config(application = ServiceApp.class)
    public void serviceProcess() {
        assertNull(app.getDownloadPath());
        assertFalse(new File(files, "first_run").exists());
        AppEnv.CHANNEL_ID = "s1";
        ConfigManager.getInstance().setChannelId("");
        app.onCreate();
        assertEquals("s1", ConfigManager.getInstance().getChannelId());
        AtomicBoolean ran = new AtomicBoolean();
        ThreadManager.postTaskToNetworkHandler(() -> ThreadManager.postTaskToUIHandler(() -> ran.set(true)));
        Support.idleUntil(ran::get);
    }

    @Test
    @Config(application = DownloadApp.class)
    public void downloadProcessReceivers() {
        assertNotNull(app.getDownloadPath());
        assertFalse(new File(files, "first_run").exists());
        List<String> changes = new ArrayList<>();
        ConfigManager.getInstance().registerObserver(new IConfigObserver() {
            public void notifyChanged(String key, boolean value) { changes.add(key + "=" + value); }
            public void notifyChanged(String key, String value) { }
            public void notifyChanged(String key, int value) { }
        });
        app.sendBroadcast(new Intent("com.renlalio.exam.ACTION_SCREEN_LOCKED").putExtra("ENABLE_SCREEN_LOCK", true));
        app.sendBroadcast(new Intent("com.renlalio.exam.ACTION_FULL_SCREEN_CHANGED").putExtra("ENABLE_FULL_SCREEN", true));
        Support.settle(50);
        assertEquals("[ENABLE_SCREEN_LOCK=true, ENABLE_FULL_SCREEN=true]", changes.toString());
        assertTrue(ConfigManager.getInstance().isFullScreen());
        assertEquals("wifi_connect/download", sent(network(info(ConnectivityManager.TYPE_MOBILE, false), info(ConnectivityManager.TYPE_WIFI, true))));
    }

    @Test
    @Config(application = CrashApp.class)
    public void crashProcess() {
        assertNotNull(app.getConfig());
        assertNull(app.getCrashFilePath());
        assertFalse(ConfigManager.getInstance().isFullScreen());
    }
}
