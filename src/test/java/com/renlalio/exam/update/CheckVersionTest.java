/*
 * Checks version lookup against the version the ApiServer reports: the delayed check at app start,
 * the silent automatic check, and CheckVersionDialog's checking, newest, newer and error states. A
 * newer version is offered in a CommonDialog whose OK opens the APK link in a browser. Tests drive
 * the main looper by hand with advance().
 */
package com.renlalio.exam.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.renlalio.exam.R;
import com.renlalio.exam.Support;
import com.renlalio.exam.common.ui.CommonDialog;
import com.renlalio.exam.setting.CheckVersionDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import apiserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class CheckVersionTest {
    private static final String APK = "http://127.0.0.1/exam-1.1.0.apk";
    private ApiServer server;

    @Before
    public void setUp() {
        server = Support.server();
        // By default the server reports code 29, which the app does not count as newer, so no
        // update is offered.
        server.setVersion(29, "1.0.0", APK, "");
    }

    private static void advance(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void startOffersANewerVersionAndOkOpensItInTheBrowser() {
        // Code 30 is newer, and its notes text must appear in the offer.
        server.setVersion(30, "1.1.0", APK, "新增科目四题库");
        Support.main();
        // The start-up check is delayed on the main looper, and advancing 1500 ms lets it run.
        advance(1500);
        Support.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof CommonDialog);
        Dialog offer = ShadowDialog.getLatestDialog();
        String texts = Support.texts(offer.getWindow().getDecorView());
        assertTrue(texts, texts.contains("1.1.0") && texts.contains("新增科目四题库"));
        offer.findViewById(R.id.common_btn_ok).performClick();
        assertFalse(offer.isShowing());
        Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // OK hands the APK URL to an ACTION_VIEW Intent.
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(APK, view.getDataString());
    }

    @Test
    public void automaticCheckSaysNothingWhenNewestOrUnreachable() {
        Activity a = Robolectric.setupActivity(Activity.class);
        // With automatic true, neither the newest version nor a stopped server shows any dialog;
        // run() is called directly and idle() delivers what it posted.
        new CheckVersionTask(new UpdateHandler(a), true).run();
        server.stop();
        new CheckVersionTask(new UpdateHandler(a), true).run();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void checkDialogShowsCheckingThenTheResult() {
        Activity a = Robolectric.setupActivity(Activity.class);
        CheckVersionDialog d = new CheckVersionDialog(a);
        d.show();
        TextView text = d.findViewById(R.id.description);
        assertEquals(a.getString(R.string.check_version_ing), text.getText().toString());
        assertNotNull(d.findViewById(R.id.icon_dialog).getAnimation());
        Support.settle(300);
        // The result is held back: after 300 ms the text still says checking, and the result
        // appears only once the looper has been advanced 2000 ms.
        assertEquals(a.getString(R.string.check_version_ing), text.getText().toString());
        advance(2000);
        Support.idleUntil(() -> text.getText().toString().equals(a.getString(R.string.check_version_newest)));

        server.setVersion(30, "1.1.0", APK, "");
        CheckVersionDialog newer = new CheckVersionDialog(a);
        newer.show();
        advance(2000);
        Support.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof CommonDialog);
        // A newer version closes the checking dialog and opens the CommonDialog offer instead.
        assertFalse(newer.isShowing());

        server.stop();
        CheckVersionDialog error = new CheckVersionDialog(a, R.style.common_dialog);
        error.show();
        TextView errorText = error.findViewById(R.id.description);
        advance(2000);
        // With the server stopped, the dialog ends on the error text.
        Support.idleUntil(() -> errorText.getText().toString().equals(a.getString(R.string.check_version_error)));
    }
}
