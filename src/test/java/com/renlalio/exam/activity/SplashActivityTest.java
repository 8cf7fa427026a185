/*
 * Covers SplashActivity's first-launch agreement page and the timed hand-off to MainActivity on
 * later launches. setUp clears the static mSharedPreferences so each test's splash loads
 * preferences again, and agreed() reads the isFirstAgree flag through that same field. next()
 * takes the Intent of the latest startActivity, or null when none was started.
 */
package com.renlalio.exam.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.renlalio.exam.Support;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Before
    public void setUp() {
        Support.server();
        SplashActivity.mSharedPreferences = null;
    }

    private int agreed() {
        return SplashActivity.mSharedPreferences.getInt("isFirstAgree", 0);
    }

    private Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void firstLaunchAgreeStoresTheFlagAndOpensMain() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals("file:///android_asset/html/startPage.html", Support.url(ShadowDialog.getLatestDialog()));
        // goback from the start page is the agree action: it stores isFirstAgree = 1, opens
        // MainActivity and finishes.
        Support.bridge().goback();
        Support.idleUntil(splash::isFinishing);
        assertEquals(1, agreed());
        assertEquals(MainActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void closeOrBackFinishesWithoutStoring() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // close from the page, or back on its dialog, finishes at once; the flag stays 0 and
        // nothing is started.
        Support.bridge().close();
        assertTrue(splash.isFinishing());
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Dialog page = ShadowDialog.getLatestDialog();
        assertTrue(page.isShowing());
        page.onBackPressed();
        assertTrue(splash.isFinishing());
        assertEquals(0, agreed());
        assertNull(next());
    }

    @Test
    public void laterLaunchOpensMainAfterTwoSeconds() {
        // With the flag already 1 in the userInfo preferences, no start page is shown, and
        // MainActivity starts only once the looper reaches 2000 ms; at 1900 ms nothing has
        // happened yet.
        RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", 0).edit().putInt("isFirstAgree", 1).commit();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertNull(ShadowDialog.getLatestDialog());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertFalse(splash.isFinishing());
        assertNull(next());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(splash.isFinishing());
        assertEquals(MainActivity.class.getName(), next().getComponent().getClassName());
    }
}
