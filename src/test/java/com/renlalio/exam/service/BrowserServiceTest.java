/*
 * Follows BrowserService's daily alive report. Counters and events recorded through Statistics are
 * sent to the ApiServer together with app and device fields. The stored counts are cleared and the
 * check time saved only when the report succeeds.
 */
package com.renlalio.exam.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;

import com.renlalio.exam.Support;
import com.renlalio.exam.env.AppEnv;
import com.renlalio.exam.setting.ConfigManager;
import com.renlalio.exam.statistics.Statistics;
import com.renlalio.exam.utils.SysUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.Map;

import apiserver.ApiServer;

/** Runs BrowserService up to its exitProcess: the delayed kill stays queued on the (never advanced) main looper. */
@RunWith(RobolectricTestRunner.class)
public class BrowserServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void mainStartsServiceThatSendsCountsOnceADay() {
        ApiServer server = Support.server();
        // A check time of 0 makes a report due now.
        ConfigManager.getInstance().setLastCheckAliveTime(0);
        Statistics.plusOnceStatistics("a23");
        Statistics.plusOnceStatistics("a23");
        // The event is counted under name.key.value, so this becomes
        // address_menu.address_menu_type.copy = 1.
        Statistics.sendEventStatis("address_menu", Collections.singletonMap("address_menu_type", "copy"));
        // Starting the main screen is what starts BrowserService; the test then creates and starts
        // it by hand from that Intent.
        Support.main();
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(BrowserService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(BrowserService.class, service).create().startCommand(0, 1);
        Support.idleUntil(() -> ConfigManager.getInstance().getLastCheckAliveTime() > 0);
        Map<String, String> r = server.aliveReports().get(0);
        // Counts arrive as strings: two plusOnceStatistics calls give 2.
        assertEquals("2", r.get("a23"));
        assertEquals("1", r.get("address_menu.address_menu_type.copy"));
        assertEquals(AppEnv.CHANNEL_ID, r.get("cid"));
        assertEquals(SysUtils.getAppVer(), r.get("ver"));
        assertEquals(AppEnv.SCREEN_WIDTH + "x" + AppEnv.SCREEN_HEIGHT, r.get("screen"));
        assertEquals("android " + Build.VERSION.RELEASE, r.get("os"));
        assertTrue(app.getSharedPreferences("statistics", 0).getAll().isEmpty());
        // The delayed kill is still queued after the report.
        assertFalse(shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().isZero());

        // A second start on the same day finds the saved time and sends nothing.
        Robolectric.buildService(BrowserService.class, service).create().startCommand(0, 2);
        Support.settle(1000);
        assertEquals(1, server.aliveReports().size());
    }

    @Test
    public void failedReportKeepsCountsAndTime() {
        Support.server().stop();
        ConfigManager.getInstance().setLastCheckAliveTime(0);
        Statistics.plusOnceStatistics("a24");
        Robolectric.buildService(BrowserService.class).create().startCommand(0, 1);
        Support.settle(1000);
        // On failure the kill is still queued, but the time stays 0 and the a24 count stays stored
        // for the next attempt.
        assertFalse(shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().isZero());
        assertEquals(0, ConfigManager.getInstance().getLastCheckAliveTime());
        assertEquals(1, app.getSharedPreferences("statistics", 0).getInt("a24", 0));
    }
}
