/*
 * Runs FeedBackActivity against the ApiServer. The submit button follows the feedback text, and a
 * submit posts content, contact and app statistics, then closes the screen. A failed request keeps
 * the screen open, and the QQ line copies a number. setUp resets the server and moves the clock
 * ahead before creating the activity.
 */
package com.renlalio.exam.setting;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.EditText;

import com.renlalio.exam.R;
import com.renlalio.exam.Support;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;

import apiserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class FeedBackActivityTest {
    /**
     * Grows by one per test, so each setUp moves the clock a further day.
     */
    private static int sRun;
    private ApiServer server;
    private FeedBackActivity a;

    @Before
    public void setUp() {
        server = Support.server();
        server.reset();
        // the clock restarts with each test while CommonUtils keeps its last tap: start past it
        ShadowSystemClock.advanceBy(Duration.ofDays(++sRun));
        a = Robolectric.setupActivity(FeedBackActivity.class);
    }

    /**
     * True when the latest toast is the given string resource.
     */
    private boolean toast(int id) {
        return a.getString(id).equals(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void submitFollowsTextAndEmptySubmitWarns() {
        EditText et = a.findViewById(R.id.et_feedback);
        assertFalse(a.findViewById(R.id.btn_submit).isEnabled());
        et.setText("x");
        assertTrue(a.findViewById(R.id.btn_submit).isEnabled());
        et.setText("");
        assertFalse(a.findViewById(R.id.btn_submit).isEnabled());
        // performClick calls the listener even on a disabled button, so the empty-text warning is
        // reachable here.
        a.findViewById(R.id.btn_submit).performClick();
        assertTrue(toast(R.string.feedback_cont_null));
    }

    @Test
    public void submitSendsEncodedFeedbackWithStatsAndCloses() {
        ((EditText) a.findViewById(R.id.et_feedback)).setText("好 a&b=c");
        ((EditText) a.findViewById(R.id.et_contactinfomation)).setText("qq 1");
        // A second tap right after the first is dropped, so the server gets exactly one feedback.
        a.findViewById(R.id.btn_submit).performClick();
        a.findViewById(R.id.btn_submit).performClick();
        Support.idleUntil(a::isFinishing);
        assertTrue(toast(R.string.feedback_ok));
        Support.settle(200);
        assertEquals(1, server.feedback().size());
        Map<String, String> q = server.feedback().get(0);
        // Characters such as & and = come through unchanged, which needs the text encoded on the
        // way.
        assertEquals("好 a&b=c", q.get("content"));
        assertEquals("qq 1", q.get("contact"));
        assertTrue(q.toString(), q.keySet().containsAll(java.util.List.of("cid", "ver", "screen", "os")));
    }

    @Test
    public void noServerWarnsAndStaysOpen() {
        server.stop();
        ((EditText) a.findViewById(R.id.et_feedback)).setText("hi");
        a.findViewById(R.id.btn_submit).performClick();
        Support.idleUntil(() -> toast(R.string.feedback_check_network));
        // Restarts the server for later tests.
        Support.server();
        assertFalse(a.isFinishing());
    }

    @Test
    public void qqLineCopiesNumber() {
        // The copied text is the feedback_qq string, and a toast confirms the copy.
        a.findViewById(R.id.tv_vcqq).performClick();
        ClipboardManager cm = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(a.getString(R.string.feedback_qq), cm.getPrimaryClip().getItemAt(0).getText().toString());
        assertTrue(toast(R.string.feedback_copy_ok));
    }
}
